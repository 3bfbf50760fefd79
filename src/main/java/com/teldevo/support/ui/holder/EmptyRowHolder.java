package com.teldevo.support.ui.holder;

import android.view.View;

import com.teldevo.support.activity.ChatActivity;

/**
 * The row of a closed status: an empty view with nothing to bind.
 */
public class EmptyRowHolder extends ChatViewHolder {
    public EmptyRowHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
    }
}
