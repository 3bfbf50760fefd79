/*
 * Uploads one file as a multipart part named "file" to a ticket's attachments endpoint and returns
 * whether a response came back; a null ticket id returns false with no request.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class UploadAttachmentTask extends Task {
    private final String ticketId;
    private final EventStore store;
    private final Uri fileUri;

    public UploadAttachmentTask(Context context, Uri fileUri, String ticketId) {
        this.ticketId = ticketId;
        this.store = new EventStore(context);
        this.fileUri = fileUri;
    }

    @Override
    public final Object compute() {
        return this.upload();
    }

    public final Boolean upload() {
        Boolean result;
        if (ticketId == null) {
            result = false;
        } else {
            String uri = "/api/tickets/:id/attachments";
            // The placeholder is swapped for the ticket id, e.g. id 42 gives
            // /api/tickets/42/attachments.
            uri = uri.replaceAll(":id", ticketId);

            List<Uri> attachments = new ArrayList<>();
            attachments.add(fileUri);

            JSONObject response = ApiClient.getInstance().uploadMultipart(uri, null, attachments, "file");

            result = response != null;
        }
        return result;
    }
}
