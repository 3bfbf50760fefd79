/*
 * Reads the full chat history from the activity's event store in the background. The list is then
 * passed to the chat adapter's setMessages on the main thread.
 */
package com.galnotra.sdk;

import android.os.AsyncTask;

import com.teldevo.support.activity.ChatActivity;

import java.util.List;

public final class MessageLoadTask extends AsyncTask {
    final ChatActivity activity;

    public MessageLoadTask(ChatActivity activity) {
        this.activity = activity;
    }

    private List<HistoryItem> loadMessages() {
        return ChatActivity.getEventStore(this.activity).listAll();
    }

    private void showMessages(List<HistoryItem> items) {
        ChatActivity.getChatAdapter(this.activity).setMessages(items);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The store query runs here, off the main thread; only onPostExecute touches the adapter.
        return ChatActivity.getEventStore(this.activity).listAll();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The raw cast relies on the result being the List<HistoryItem> returned by
        // doInBackground.
        ChatActivity.getChatAdapter(this.activity).setMessages((List) result);
    }
}
