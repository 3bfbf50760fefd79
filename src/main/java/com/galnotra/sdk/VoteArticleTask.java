/*
 * Posts an up or down vote for one article with no body, e.g. article 5 with up true posts to
 * /api/articles/5/vote_up; the response is ignored.
 */
package com.galnotra.sdk;

public final class VoteArticleTask extends Task {
    private final String articleId;
    private final boolean up;

    public VoteArticleTask(String articleId, boolean up) {
        this.articleId = articleId;
        this.up = up;
    }

    @Override
    public final Object compute() {
        return vote();
    }

    public final Void vote() {
        String uri = "/api/articles/:id";
        uri = uri.replaceAll(":id", articleId);
        uri = uri + "/" + (up ? "vote_up" : "vote_down");
        ApiClient.getInstance().post(uri, null);
        return null;
    }
}
