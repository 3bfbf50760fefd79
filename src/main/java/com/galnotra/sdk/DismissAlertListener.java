/*
 * Click handler that only closes the SubmitFailedDialog it was given, whatever dialog or button
 * raised the click.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.teldevo.support.dialog.SubmitFailedDialog;

public final class DismissAlertListener implements DialogInterface.OnClickListener {
    final SubmitFailedDialog dialog;

    public DismissAlertListener(final SubmitFailedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialog.dismiss();
    }
}
