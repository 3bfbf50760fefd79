package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph response: the JSON body or an error, and its paging links.
 */
public final class GraphResponse {

    public enum PagingDirection {
        NEXT, PREVIOUS
    }

    private final JSONObject mJson;
    private final FacebookRequestError mError;

    public GraphResponse(JSONObject json, FacebookRequestError error) {
        mJson = json;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    /** The link to the page in that direction, or null. */
    public String getPagingUrl(PagingDirection direction) {
        JSONObject paging = mJson == null ? null : mJson.optJSONObject("paging");
        String key = direction == PagingDirection.NEXT ? "next" : "previous";
        return paging == null || !paging.has(key) ? null : paging.optString(key);
    }
}
