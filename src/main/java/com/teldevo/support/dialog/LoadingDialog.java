package com.teldevo.support.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teldevo.support.R;

/**
 * Modal "loading" dialog shown while a ticket or an image is sent; a null message shows the
 * default text.
 */
public class LoadingDialog extends DialogFragment {

    public static LoadingDialog newInstance(String message) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setView(R.layout.dk__dialog_loading)
                .setMessage(message != null ? message : getString(R.string.dk__loading))
                .create();
    }
}
