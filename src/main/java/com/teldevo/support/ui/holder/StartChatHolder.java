package com.teldevo.support.ui.holder;

import android.view.View;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.galnotra.sdk.HistoryItem;

/**
 * The confirmed status; its start-new-chat button shows only on the last row.
 */
public class StartChatHolder extends ChatViewHolder {
    private final View startButton;

    public StartChatHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        startButton = itemView.findViewById(R.id.dk__chat_start_new_chat);
    }

    @Override
    public void bind(HistoryItem item, boolean isLast) {
        super.bind(item, isLast);
        startButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
    }
}
