/*
 * Listener for incoming SDK messages that ignores both the message and its type. It only schedules
 * an unread-badge refresh.
 */
package com.galnotra.sdk;

import com.teldevo.support.activity.BaseActivity;

public final class ChatMessageListener implements LilithSdk.MessageListener {
    final BaseActivity activity;

    public ChatMessageListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMessageReceived(LilithSdk.Message message, int type) {
        // Posting with runOnUiThread touches the badge views on the main thread, whichever thread
        // delivers the callback.
        this.activity.runOnUiThread(new ChatRefreshRunnable(this));
    }
}
