package com.teldevo.support.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.galnotra.sdk.DeviceUtils;
import com.galnotra.sdk.HistoryItem;

/**
 * A chat row. It shows the event's time where the row has a time view; the subclasses bind the
 * content.
 */
public class ChatViewHolder extends RecyclerView.ViewHolder {
    public final ChatActivity activity;
    private final TextView timeView;

    public ChatViewHolder(ChatActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        timeView = (TextView) itemView.findViewById(R.id.dk__chat_time);
    }

    public void bind(HistoryItem item, boolean isLast) {
        if (timeView != null) {
            timeView.setText(DeviceUtils.formatTimestamp(item.getTimestamp()));
        }
    }
}
