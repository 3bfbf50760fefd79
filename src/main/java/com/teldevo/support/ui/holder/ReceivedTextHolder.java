package com.teldevo.support.ui.holder;

import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.galnotra.sdk.Article;
import com.galnotra.sdk.ArticleSpan;
import com.galnotra.sdk.HelpCenterDatabase;
import com.galnotra.sdk.HistoryItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The agent's text. Each link in it becomes an ArticleSpan: a link whose path names a stored
 * article (".../articles/{id}") opens it in the article screen, any other opens the browser.
 */
public class ReceivedTextHolder extends ChatViewHolder {
    private static final Pattern ARTICLE_PATH = Pattern.compile("/articles/([^/?#]+)");
    private final TextView textView;
    private final HelpCenterDatabase helpCenter;

    public ReceivedTextHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        textView = (TextView) itemView.findViewById(R.id.dk__chat_text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        helpCenter = new HelpCenterDatabase(activity);
    }

    @Override
    public void bind(HistoryItem item, boolean isLast) {
        super.bind(item, isLast);
        SpannableString text = new SpannableString(item.getText());
        Matcher links = Patterns.WEB_URL.matcher(text);
        while (links.find()) {
            try {
                JSONObject link = new JSONObject().put("url", links.group());
                text.setSpan(new ArticleSpan(this, findArticle(links.group()), link),
                        links.start(), links.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        textView.setText(text);
    }

    private Article findArticle(String url) {
        Matcher path = ARTICLE_PATH.matcher(url);
        if (!path.find()) {
            return null;
        }
        Cursor cursor = helpCenter.database.getReadableDatabase().query("articles",
                new String[]{"_id", "locale", "title"}, "_id = ?", new String[]{path.group(1)}, null, null, null);
        Article article = cursor.moveToFirst()
                ? new Article(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
        cursor.close();
        return article;
    }
}
