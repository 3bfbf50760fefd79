/*
 * Runnable that passes an updated history item to the chat adapter's updateMessage. It then
 * applies the status of "change_status" items and marks all stored events read, the same steps as
 * adding a message.
 */
package com.galnotra.sdk;

import com.teldevo.support.activity.ChatActivity;

public final class UpdateMessageRunnable implements Runnable {
    final ChatActivity activity;
    final HistoryItem message;

    public UpdateMessageRunnable(ChatActivity activity, HistoryItem message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ChatActivity.getChatAdapter(this.activity).updateMessage(this.message);
        if (this.message.getType().equals("change_status")) {
            ChatActivity.applyStatus(this.activity, this.message.getSummary());
        }
        ChatActivity.getEventStore(this.activity).markAllRead();
    }
}
