/*
 * Runnable that removes one history item from the chat adapter. Unlike the add and update
 * runnables, it neither applies a status nor marks events read.
 */
package com.galnotra.sdk;

import com.teldevo.support.activity.ChatActivity;

public final class RemoveMessageRunnable implements Runnable {
    final ChatActivity activity;
    final HistoryItem message;

    public RemoveMessageRunnable(ChatActivity activity, HistoryItem message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ChatActivity.getChatAdapter(this.activity).removeMessage(this.message);
    }
}
