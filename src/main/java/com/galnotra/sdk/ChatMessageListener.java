package com.galnotra.sdk;

import com.teldevo.support.activity.BaseActivity;

public final class ChatMessageListener implements MessageHub.MessageListener {
    final BaseActivity activity;

    public ChatMessageListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMessageReceived(MessageHub.Message message, int type) {
        // Posts the badge refresh to the UI thread; the message and its type are not inspected.
        this.activity.runOnUiThread(new ChatRefreshRunnable(this));
    }
}
