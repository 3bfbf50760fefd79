/*
 * Runnable that records an "up" vote on the current article. It logs a metrics event with the
 * article ID, then sends the vote through VoteArticleTask with true.
 */
package com.galnotra.sdk;

import com.teldevo.support.activity.ArticleActivity;

import org.json.JSONObject;

public final class VoteUpRunnable implements Runnable {
    final ArticleActivity activity;

    public VoteUpRunnable(ArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            MetricsLogger.getInstance();
            JSONObject extra = new JSONObject();
            MetricsLogger.log(extra.put("name", "user.clicked.vote").put("id", ArticleActivity.getArticle(this.activity).getId()).put("vote", "up"));
            // Logging comes first, so the event is recorded even if the vote call throws. Any
            // exception is printed and dropped.
            new VoteArticleTask(ArticleActivity.getArticle(this.activity).getId(), true).vote();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
