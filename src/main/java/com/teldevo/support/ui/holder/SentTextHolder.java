package com.teldevo.support.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.galnotra.sdk.HistoryItem;

/**
 * The user's text (or the ticket's description). A message that failed to send (status 4) shows
 * the failed icon, tagged with the event id, which the activity's onClick offers to retry.
 */
public class SentTextHolder extends ChatViewHolder {
    private final TextView textView;
    private final View failedIcon;

    public SentTextHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        textView = (TextView) itemView.findViewById(R.id.dk__chat_text);
        failedIcon = itemView.findViewById(R.id.dk__icon_send_failed);
        failedIcon.setOnClickListener(activity);
    }

    @Override
    public void bind(HistoryItem item, boolean isLast) {
        super.bind(item, isLast);
        textView.setText(item.getText());
        failedIcon.setTag(item.getId());
        failedIcon.setVisibility(item.getStatus() == 4 ? View.VISIBLE : View.GONE);
    }
}
