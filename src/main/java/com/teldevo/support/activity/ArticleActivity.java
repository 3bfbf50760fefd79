/*
 * Shows one help article in a web view and collects a helpful or not-helpful vote on it. onCreate
 * inflates the layout, finds the views and opens the HelpCenterDatabase. Each onStart then reads
 * the Article from the launching intent, loads its stored HTML and logs a view event, so the
 * database must already exist by then. The public vote methods that take a View swap the notice
 * area and send the vote on a background thread, and the static getters expose the article and two
 * views to code outside the class.
 */
package com.teldevo.support.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.widget.DKWebView;
import com.galnotra.sdk.Article;
import com.galnotra.sdk.ArticleWebViewClient;
import com.galnotra.sdk.HelpCenterDatabase;
import com.galnotra.sdk.MetricsLogger;
import com.galnotra.sdk.VoteDownRunnable;
import com.galnotra.sdk.VoteUpRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {

    /**
     * Re-read from the "article" intent extra on every onStart; it stays null when the extra is
     * missing, and then no content loads and no view event is logged.
     */
    private Article article;

    private DKWebView webView;
    private LinearLayout container;
    private TextView noticeContent;
    private RelativeLayout chatWithUsContainer;
    private LinearLayout praiseContainer;
    private ImageView praiseButton;

    /**
     * Created once in onCreate; loadContent looks up article HTML in it by article id and locale.
     */
    private HelpCenterDatabase helpCenter;

    private View voteView;

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.dk__article_container);
        voteView = findViewById(R.id.dk__faq_vote_view);
        webView = (DKWebView) findViewById(R.id.dk__faq_article_web);
        noticeContent = (TextView) findViewById(R.id.dk__faq_notice_content);
        chatWithUsContainer = (RelativeLayout) findViewById(R.id.dk__faq_chat_with_us_container);
        praiseContainer = (LinearLayout) findViewById(R.id.dk__faq_praise_container);
        praiseButton = (ImageView) findViewById(R.id.dk__article_praise);
    }

    @Override
    protected boolean showSubmitButton() {
        return false;
    }

    @Override
    protected boolean showChatButton() {
        return true;
    }

    /**
     * Logs the click as a metrics event, then opens chat or tickets through the base class; a
     * JSONException only prints a stack trace, so the open still happens.
     */
    public void chatWithUs(View v) {
        try {
            MetricsLogger.getInstance().logEvent(new JSONObject().put("name", "user.clicked.start_new_chat"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        openChatOrTickets();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_article);
        setupToolbar();

        initViews();
        helpCenter = new HelpCenterDatabase(this);
    }

    private void loadContent() {
        // The client is attached before any HTML is loaded, so it is in place for this load as
        // well.
        webView.setWebViewClient(new ArticleWebViewClient(this));

        if (article != null) {
            String content = helpCenter
                    .getArticleContent(article.getId(), article.getLocale());
            // A null or empty lookup result leaves the web view with no page loaded.
            if (!TextUtils.isEmpty(content)) {
                webView.loadHtmlWithStyle(content);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reading here rather than in onCreate means each return to the foreground uses the
        // current intent's extra before loadContent runs.
        readArticleFromIntent();
        loadContent();
        // Only the logging needs this guard, because loadContent already checks for a null article
        // itself.
        if (article == null) {
            return;
        }

        try {
            MetricsLogger.getInstance()
                    .logEvent(
                            new JSONObject().put("name", "user.viewed.article").put("id",
                                    article.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void readArticleFromIntent() {
        article = (Article) getIntent().getSerializableExtra("article");
    }

    public static LinearLayout getContentView(ArticleActivity articleActivity) {
        return articleActivity.container;
    }

    public static View getVoteView(ArticleActivity articleActivity) {
        return articleActivity.voteView;
    }

    public static Article getArticle(ArticleActivity articleActivity) {
        return articleActivity.article;
    }

    /**
     * Replaces the notice with the apology text, shows the chat-with-us row, removes the praise
     * row, then sends the vote on a new thread so the UI thread does not wait on it.
     */
    private void voteDown() {
        // 设置 UI
        noticeContent.setText(R.string.dk__article_sorry_about_not_helped);
        chatWithUsContainer.setVisibility(View.VISIBLE);
        praiseContainer.setVisibility(View.GONE);
        // 异步发送反馈
        new Thread(new VoteDownRunnable(ArticleActivity.this)).start();
    }

    /**
     * The praise button is made unclickable first, so a second tap cannot start another vote
     * thread; INVISIBLE hides the praise row but keeps its space in the layout.
     */
    private void voteUp() {
        // 设置 UI
        praiseButton.setClickable(false);
        praiseContainer.setVisibility(View.INVISIBLE);
        noticeContent.setText(R.string.dk__article_thanks_for_feedback);

        // 异步发送反馈
        new Thread(new VoteUpRunnable(ArticleActivity.this)).start();
    }

    /**
     * These public overloads take the clicked View and forward to the private vote methods, which
     * ignore the view.
     */
    public void voteDown(View view) {
        voteDown();
    }

    public void voteUp(View view) {
        voteUp();
    }

}
