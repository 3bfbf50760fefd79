/*
 * AsyncTask that uploads one image to the chat's current ticket behind a loading dialog.
 * Afterwards it dismisses the dialog and shows a failure dialog unless the upload succeeded. The
 * ticket ID is read from the chat service during the background step, so the service has to be
 * bound by then.
 */
package com.galnotra.sdk;

import android.net.Uri;
import android.os.AsyncTask;

import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.dialog.LoadingDialog;
import com.teldevo.support.dialog.SubmitFailedDialog;

public final class ImageUploadTask extends AsyncTask {
    final ChatActivity activity;
    final Uri uri;
    /**
     * Each task builds its own dialog. onPreExecute shows it and onPostExecute dismisses it, both
     * on the main thread.
     */
    private final LoadingDialog progressDialog = LoadingDialog.newInstance(null);

    public ImageUploadTask(ChatActivity chatActivity, Uri uri) {
        this.activity = chatActivity;
        this.uri = uri;
    }

    private Boolean uploadImage() {
        try {
            // If the chat service is null, the resulting NullPointerException is caught below and
            // becomes false, which shows the failure dialog.
            return new UploadAttachmentTask(this.activity, this.uri, ChatActivity.getChatService(this.activity).getTicketId()).upload();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onUploadResult(Boolean result) {
        this.progressDialog.dismiss();
        if (!result.booleanValue()) {
            SubmitFailedDialog.newInstance(null).show(this.activity.getSupportFragmentManager(), ChatActivity.class.getSimpleName());
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return uploadImage();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        // Dismissing first keeps the failure dialog from opening on top of the loading dialog.
        this.progressDialog.dismiss();
        if (!success.booleanValue()) {
            SubmitFailedDialog.newInstance(null).show(this.activity.getSupportFragmentManager(), ChatActivity.class.getSimpleName());
        }
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog.show(this.activity.getSupportFragmentManager(), ChatActivity.class.getSimpleName());
    }
}
