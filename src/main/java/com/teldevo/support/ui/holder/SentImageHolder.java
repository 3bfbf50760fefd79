package com.teldevo.support.ui.holder;

import android.view.View;

import com.teldevo.support.activity.ChatActivity;

/**
 * An image the user sent: bound as a received one, in the sent row's layout.
 */
public class SentImageHolder extends ReceivedImageHolder {
    public SentImageHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
    }
}
