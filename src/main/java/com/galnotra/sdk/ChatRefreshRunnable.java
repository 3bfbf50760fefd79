/*
 * Runnable posted by the message listener that refreshes the unread badge on the listener's
 * activity.
 */
package com.galnotra.sdk;

final class ChatRefreshRunnable implements Runnable {
    final ChatMessageListener listener;

    ChatRefreshRunnable(ChatMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.updateUnreadBadge();
    }
}
