/*
 * Click handler that only closes the RetryDialog passed to its constructor, whatever dialog or
 * button id the click reports.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.teldevo.support.dialog.RetryDialog;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    final RetryDialog dialog;

    public DismissDialogListener(final RetryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        this.dialog.dismiss();
    }
}
