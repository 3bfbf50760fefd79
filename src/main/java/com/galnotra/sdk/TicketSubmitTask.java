/*
 * Submits a new support ticket in the background. execute must receive three strings, in the order
 * name, contact, problem text. Empty name or contact falls back to the stored user details. A
 * loading dialog covers the whole run. Success records in the app cache that tickets exist and one
 * is ongoing, then opens the chat screen; any failure shows the submit-failed dialog instead.
 */
package com.galnotra.sdk;

import android.os.AsyncTask;

import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.TicketActivity;
import com.teldevo.support.dialog.LoadingDialog;
import com.teldevo.support.dialog.SubmitFailedDialog;

import org.json.JSONException;
import org.json.JSONObject;

public final class TicketSubmitTask extends AsyncTask {
    final TicketActivity activity;
    final LoadingDialog progressDialog = LoadingDialog.newInstance(null);

    public TicketSubmitTask(TicketActivity activity) {
        this.activity = activity;
    }

    /**
     * The metrics event is logged first, on every call, whether or not the ticket is created
     * afterwards.
     */
    private Boolean submitTicket(String... body) {
        try {
            MetricsLogger.getInstance();
            JSONObject extra = new JSONObject();
            MetricsLogger.log(extra.put("name", "user.clicked.start_new_chat_after_form_completion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Needs at least three non-null strings; otherwise this line or the next throws, outside
        // any try. Example: {"", "typed contact", "Crash on start"} uses the stored user name with
        // the typed contact.
        String name = body[0].length() > 0 ? body[0] : TicketActivity.getUserName(this.activity);
        String contact = body[1].length() > 0 ? body[1] : TicketActivity.getUserEmail(this.activity);
        // The image URIs are taken from the attachment adapter at submission time, on the
        // background thread.
        CreateTicketTask createTicketTask = new CreateTicketTask(this.activity.getApplicationContext(), name, contact, body[2], TicketActivity.getAttachmentAdapter(this.activity).getImageUris());
        try {
            return createTicketTask.createTicket();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onSubmitResult(Boolean result) {
        this.progressDialog.dismiss();
        if (result.booleanValue()) {
            AppCache.getInstance();
            AppCache.putBoolean("has_tickets", true);
            AppCache.getInstance();
            AppCache.putBoolean("has_ongoing_ticket", true);
            ChatActivity.startChatActivity(this.activity);
            return;
        }
        SubmitFailedDialog.newInstance(null).show(this.activity.getSupportFragmentManager(), TicketActivity.class.getSimpleName());
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // copyOf converts the Object[] that AsyncTask passes into a String[]; a non-String
        // argument throws ArrayStoreException.
        return submitTicket(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        // The dialog is dismissed before either the chat screen or the failure dialog opens.
        this.progressDialog.dismiss();
        if (success.booleanValue()) {
            AppCache.getInstance();
            // Both cache flags are written only on success; the failure path leaves the cache
            // untouched.
            AppCache.putBoolean("has_tickets", true);
            AppCache.getInstance();
            AppCache.putBoolean("has_ongoing_ticket", true);
            ChatActivity.startChatActivity(this.activity);
            return;
        }
        SubmitFailedDialog.newInstance(null).show(this.activity.getSupportFragmentManager(), TicketActivity.class.getSimpleName());
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog.show(this.activity.getSupportFragmentManager(), TicketActivity.class.getSimpleName());
    }
}
