/*
 * Downloads the FAQ bundle named by /api/manifests/faq into the app cache, extracts it as an HTML
 * archive and saves the manifest's articles to the help-center database. The version is stored and
 * faq_need_update cleared only when extraction and saving both succeed; the downloaded file is
 * deleted afterwards either way.
 */
package com.galnotra.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class FaqUpdateTask extends Task {
    public static Boolean updateFaq() throws IOException, JSONException {
        JSONObject jsonObject = ApiClient.getInstance().get("/api/manifests/faq", null);
        Boolean result;
        if (jsonObject == null) {
            result = false;
        } else {
            AppCache appCache = AppCache.getInstance();
            URL url = new URL(jsonObject.getString("url"));
            String path = url.getPath();
            // A path with a ".." segment, split on / or \, gets no stream, so e.g. /faq/../x.zip
            // returns false without downloading.
            OutputStream stream = hasParentSegment(path) ? null : appCache.openOutputStream(path);
            if (stream == null) {
                result = false;
            } else {
                boolean success;
                try {
                    ApiClient.getInstance();
                    // A failed download deletes the file and returns false, and the finally still
                    // closes the stream.
                    if (!ApiClient.download(url.toString(), stream)) {
                        appCache.deleteFile(path);
                        return false;
                    }
                    success = HtmlArchive.extractHtmlArchive(path);
                    if (success) {
                        HelpCenterDatabase database = new HelpCenterDatabase(LilithSdk.getContext());
                        success = database.saveArticles(jsonObject);
                    }
                } finally {
                    // Closing comes before the delete below, so the file is no longer held open
                    // when it is removed.
                    stream.close();
                }
                appCache.deleteFile(path);
                if (success) {
                    AppCache.putInt("stored_faq_version", jsonObject.getInt("version"));
                    AppCache.putBoolean("faq_need_update", false);
                    HtmlArchive.clearHtml();
                }
                result = success;
            }
        }
        return result;
    }

    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object compute() throws IOException, JSONException {
        return updateFaq();
    }
}
