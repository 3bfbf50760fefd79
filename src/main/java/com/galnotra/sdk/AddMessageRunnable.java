/*
 * Runnable that appends one history item to the chat adapter, updates the chat status when the
 * item is a status change, and then marks every stored event as read.
 */
package com.galnotra.sdk;

import com.teldevo.support.activity.ChatActivity;

public final class AddMessageRunnable implements Runnable {
    final ChatActivity activity;
    final HistoryItem message;

    public AddMessageRunnable(ChatActivity activity, HistoryItem message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ChatActivity.getChatAdapter(this.activity).addMessage(this.message);
        // Only items typed "change_status" change the status, and their summary supplies the new
        // value.
        if (this.message.getType().equals("change_status")) {
            ChatActivity.applyStatus(this.activity, this.message.getSummary());
        }
        ChatActivity.getEventStore(this.activity).markAllRead();
    }
}
