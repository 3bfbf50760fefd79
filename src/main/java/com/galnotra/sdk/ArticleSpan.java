/*
 * Makes a clickable span inside a received chat message: a click opens the stored article in
 * ArticleActivity when one was given, and otherwise opens the link's "url" value with a view
 * intent through the holder's activity.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.teldevo.support.activity.ArticleActivity;
import com.teldevo.support.ui.holder.ReceivedTextHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleSpan extends ClickableSpan {
    final ReceivedTextHolder item;
    final Article article;
    final JSONObject link;

    public ArticleSpan(ReceivedTextHolder item, Article article, JSONObject link) {
        this.item = item;
        this.article = article;
        this.link = link;
    }

    @Override
    public final void onClick(View view) {
        // A non-null article wins over the link, so the link is read only when article is null.
        if (article != null) {
            Intent intent = new Intent(item.activity, ArticleActivity.class);
            intent.putExtra("article", article);
            item.activity.startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getString("url")));
                item.activity.startActivity(intent);
            } catch (JSONException e) {
                Toast toast = Toast.makeText(item.activity, item.activity.getResources().getText(com.teldevo.support.R.string.dk__article_not_found), Toast.LENGTH_SHORT);
                toast.show();
                e.printStackTrace();
            }
        }
    }
}
