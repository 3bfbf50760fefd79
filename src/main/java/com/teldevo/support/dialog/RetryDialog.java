package com.teldevo.support.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galnotra.sdk.ChatDeleteListener;
import com.galnotra.sdk.ChatRetryListener;
import com.galnotra.sdk.DismissDialogListener;
import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

/**
 * Offers retry, delete or cancel for a chat message that failed to send.
 */
public class RetryDialog extends DialogFragment {

    public static RetryDialog newInstance(long eventId) {
        RetryDialog dialog = new RetryDialog();
        Bundle args = new Bundle();
        args.putLong("event_id", eventId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ChatActivity activity = (ChatActivity) getActivity();
        long eventId = getArguments().getLong("event_id");
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dk__retry_title)
                .setPositiveButton(R.string.dk__retry, new ChatRetryListener(this, activity, eventId))
                .setNegativeButton(R.string.dk__delete, new ChatDeleteListener(this, activity, eventId))
                .setNeutralButton(R.string.dk__cancel, new DismissDialogListener(this))
                .create();
    }
}
