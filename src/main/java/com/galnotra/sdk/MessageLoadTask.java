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
        return ChatActivity.getHistory(this.activity).loadItems();
    }

    private void showMessages(List<HistoryItem> items) {
        ChatActivity.getAdapter(this.activity).setItems(items);
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return ChatActivity.getHistory(this.activity).loadItems();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ChatActivity.getAdapter(this.activity).setItems((List) obj);
    }
}
