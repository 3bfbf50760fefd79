/*
 * Receives one page of a Facebook Graph friends request and starts translating its friend ids into
 * SDK ids. It keeps the manager, listener, page index and original request so FriendIdsRequestTask
 * and FriendIdsResponseCallback can report this page and fetch the next one. A null response or a
 * Graph error ends paging with -1 and hasNext false. A page with no friends, or with no data key,
 * is reported as an empty success carrying the Graph paging flag; otherwise the ids are joined and
 * posted to the main handler for the server lookup.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FriendsPageCallback implements GraphRequest.Callback {
    /**
     * The Facebook login manager.
     */
    final FacebookLoginManager manager;
    /**
     * The Listener.
     */
    final FriendsResultListener listener;
    /**
     * The Page index.
     */
    final int pageIndex;
    /**
     * The Request.
     */
    final GraphRequest request;

    /**
     * Instantiates a new Friends page callback.
     *
     * @param manager   the manager
     * @param listener  the listener
     * @param pageIndex the page index
     * @param request   the request
     */
    public FriendsPageCallback(FacebookLoginManager manager, FriendsResultListener listener, int pageIndex, GraphRequest request) {
        this.manager = manager;
        this.listener = listener;
        this.pageIndex = pageIndex;
        this.request = request;
    }

    @Override
    public final void onCompleted(GraphResponse response) {
        if (response == null) {
            if (listener != null) {
                Bundle extras = new Bundle();
                extras.putInt("pageIndex", pageIndex);
                extras.putBoolean("hasNext", false);
                try {
                    listener.onResult(false, -1, extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        FacebookRequestError error = response.getError();
        if (error != null) {
            if (listener != null) {
                Bundle extras = new Bundle();
                extras.putInt("pageIndex", pageIndex);
                extras.putBoolean("hasNext", false);
                extras.putString("errMsg", error.getErrorMessage());
                try {
                    listener.onResult(false, -1, extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        // hasNext is whether Graph supplied a next-page URL; it is worked out before parsing so
        // the empty-page branches can report it too.
        boolean hasNext = response.getPagingUrl(GraphResponse.PagingDirection.NEXT) != null;

        JSONObject json = response.getJSONObject();
        if (json != null && json.has("data")) {
            JSONArray friends = json.optJSONArray("data");
            if (friends.length() > 0) {
                // Builds a comma-separated id list, skipping entries without an id; ids 11, 22 and
                // 33 become "11,22,33".
                StringBuilder idsBuilder = new StringBuilder();
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject item = friends.optJSONObject(i);
                    if (item != null && item.has("id")) {
                        // A comma goes before every id but the first appended one, so a skipped
                        // leading entry leaves no leading comma.
                        if (idsBuilder.length() > 0) {
                            idsBuilder.append(',');
                        }
                        idsBuilder.append(item.optString("id"));
                    }
                }

                // 转化为自己sdk的id
                Map<String, String> params = new HashMap<>();
                // Common parameters go in first, so fb_ids put afterwards wins over any common
                // entry with that key.
                SdkContext.getInstance().addCommonParams(params);
                params.put("fb_ids", idsBuilder.toString());
                // The whole friends array and hasNext travel with the task so the response
                // callback can match SDK ids back to names and decide on the next page.
                SdkContext.getInstance().getThreadPool().getMainHandler().post(new FriendIdsRequestTask(this, params, friends, hasNext));
            } else {
                // An empty page still reports success with the Graph paging flag, but no next page
                // is fetched from this branch.
                if (listener != null) {
                    Bundle extras = new Bundle();
                    extras.putInt("pageIndex", pageIndex);
                    extras.putBoolean("hasNext", hasNext);
                    try {
                        listener.onResult(true, 0, extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without a data key the page is reported like an empty one, with hasNext from Graph
            // and no further fetch.
            if (listener != null) {
                Bundle extras = new Bundle();
                extras.putInt("pageIndex", pageIndex);
                extras.putBoolean("hasNext", hasNext);
                try {
                    listener.onResult(true, 0, extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
