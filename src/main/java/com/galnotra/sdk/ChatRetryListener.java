/*
 * Click handler for a RetryDialog button that asks ChatActivity to resend the message with the
 * stored id, then closes that dialog.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.dialog.RetryDialog;

public final class ChatRetryListener implements DialogInterface.OnClickListener {
    final RetryDialog dialog;
    final ChatActivity activity;
    final long messageId;

    public ChatRetryListener(final RetryDialog dialog, final ChatActivity activity, final long messageId) {
        this.dialog = dialog;
        this.activity = activity;
        this.messageId = messageId;
    }

    /**
     * Resending happens before dismissal; the DialogInterface argument is ignored.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        activity.resendMessage(messageId);
        this.dialog.dismiss();
    }
}
