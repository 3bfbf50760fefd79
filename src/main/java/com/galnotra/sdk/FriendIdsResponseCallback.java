/*
 * Handles the server's reply when a page of Facebook friends is translated to SDK user ids. On
 * success it builds ThirdPartyUserInfo entries for the friends the server recognized, delivers
 * them with the page index and hasNext flag, then requests the next page through
 * FacebookLoginManager when hasNext is true. A network failure or an unsuccessful server response
 * ends paging with hasNext false and an errMsg. Listener exceptions are caught and printed so they
 * cannot break the chain.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

final class FriendIdsResponseCallback implements ServerRequest.Callback {
    /**
     * The Task.
     */
    final FriendIdsRequestTask task;

    /**
     * Instantiates a new Friend ids response callback.
     *
     * @param task the task
     */
    FriendIdsResponseCallback(FriendIdsRequestTask task) {
        this.task = task;
    }

    @Override
    public final void onFailure(int retCode, Exception e, Bundle extras) {
        if (task.outer.listener != null) {
            Bundle result = new Bundle();
            result.putInt("pageIndex", task.outer.pageIndex);
            // Paging stops on failure, so hasNext is forced false and no next page is fetched.
            result.putBoolean("hasNext", false);
            if (e != null) {
                result.putString("errMsg", e.getLocalizedMessage());
            }
            try {
                // onFailure always reports -2, apart from a rejected server response, which
                // carries the server's own code.
                task.outer.listener.onResult(false, -2, result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public final void onSuccess(int state, String content, Bundle extras) {
        ServerRequest.ServerResponse response = ServerRequest.ServerResponse.parse(content);
        if (response.isSuccess()) {
            List<ThirdPartyUserInfo> friendInfoList = new ArrayList<>();
            JSONObject sdkIds = response.data;
            // response.data maps each Facebook id to an SDK id; when it is null the list stays
            // empty and is still reported as success.
            if (sdkIds != null) {
                for (int i = 0; i < task.friends.length(); i++) {
                    JSONObject item = task.friends.optJSONObject(i);
                    if (item != null && item.has("id")) {
                        String fbId = item.optString("id");
                        // Friends the server did not return are dropped, so 5 friends with 3 known
                        // ids give 3 entries.
                        if (fbId != null && sdkIds.has(fbId)) {
                            ThirdPartyUserInfo info = new ThirdPartyUserInfo();
                            // The SDK id is read as a long and stored as text; 12345 becomes the
                            // openId "12345".
                            info.setOpenId(String.valueOf(sdkIds.optLong(fbId)));
                            info.setName(item.optString("name"));
                            info.setAvatarUrl(String.format(Locale.US,
                                    "https://graph.facebook.com/%s/picture",
                                    fbId));
                            info.setEmail(item.optString("email"));
                            String gender = item.optString("gender");
                            // Gender codes: male 2, female 1, anything else, including a missing
                            // field, 0.
                            if ("male".equals(gender)) {
                                info.setGender(2);
                            } else if ("female".equals(gender)) {
                                info.setGender(1);
                            } else {
                                info.setGender(0);
                            }

                            friendInfoList.add(info);
                        }
                    }
                }
            }

            if (task.outer.listener != null) {
                Bundle result = new Bundle();
                result.putInt("pageIndex", task.outer.pageIndex);
                result.putBoolean("hasNext", task.hasNext);
                // The cast relies on ArrayList being Serializable.
                result.putSerializable("userInfoList", (java.io.Serializable) friendInfoList);
                try {
                    task.outer.listener.onResult(true, 0, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The next page is fetched after this one is delivered, even with no listener, and
            // carries pageIndex + 1.
            if (task.hasNext) {
                FacebookLoginManager.fetchFriendsPage(task.outer.manager, task.outer.request, task.outer.pageIndex + 1, task.outer.listener);
            }
        } else {
            if (task.outer.listener != null) {
                Bundle result = new Bundle();
                result.putInt("pageIndex", task.outer.pageIndex);
                result.putBoolean("hasNext", false);
                // The server's code and message are passed through as the failure code and errMsg.
                result.putString("errMsg", response.message);
                try {
                    task.outer.listener.onResult(false, response.code, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
