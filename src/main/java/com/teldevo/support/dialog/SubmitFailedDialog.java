package com.teldevo.support.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galnotra.sdk.DismissAlertListener;
import com.teldevo.support.R;

/**
 * Tells that a ticket or an image could not be sent; a null message shows the default text.
 */
public class SubmitFailedDialog extends DialogFragment {

    public static SubmitFailedDialog newInstance(String message) {
        SubmitFailedDialog dialog = new SubmitFailedDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setMessage(message != null ? message : getString(R.string.dk__submit_failed))
                .setPositiveButton(R.string.dk__ok, new DismissAlertListener(this))
                .create();
    }
}
