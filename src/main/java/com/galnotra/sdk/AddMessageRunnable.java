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
        ChatActivity.getAdapter(this.activity).addItem(this.message);
        // A change_status item also updates the activity's status from its summary before history
        // observers are notified.
        if (this.message.getType().equals("change_status")) {
            ChatActivity.updateStatus(this.activity, this.message.getSummary());
        }
        ChatActivity.getHistory(this.activity).notifyDataChanged();
    }
}
