package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONArray;

/**
 * Runs on the main handler and sends one page of Facebook ids to the server to map them to SDK
 * ids.
 */
final class FriendIdsRequestTask implements Runnable {
    /**
     * The Outer.
     */
    final FriendsPageCallback outer;
    /**
     * The Params.
     */
    final Map params;
    /**
     * The Friends.
     */
    final JSONArray friends;
    /**
     * The Has next.
     */
    final boolean hasNext;

    /**
     * Instantiates a new Friend ids request task.
     *
     * @param outer   the outer
     * @param params  the params
     * @param friends the friends
     * @param hasNext the has next
     */
    FriendIdsRequestTask(FriendsPageCallback outer, Map params, JSONArray friends, boolean hasNext) {
        this.outer = outer;
        this.params = params;
        this.friends = friends;
        this.hasNext = hasNext;
    }

    @Override
    public final void run() {
        // The reply goes to FriendIdsResponseCallback, which reaches the listener and the page
        // state through this task.
        SdkContext.getInstance().getServerRequest().post("/api/sdk/relation/get_ids_by_fbids", params, new FriendIdsResponseCallback(this));
    }
}
