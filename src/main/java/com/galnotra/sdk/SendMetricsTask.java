/*
 * Uploads all stored metric records as one batch to /api/metrics and removes them from
 * MetricsLogger once the server answers; compute and uploadMetrics run the same steps.
 */
package com.galnotra.sdk;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SendMetricsTask extends Task {
    private static Void uploadMetrics() throws JSONException {
        MetricsLogger metricsLogger = MetricsLogger.getInstance();
        List<MetricRecord> records = metricsLogger.getAll();
        // An empty log sends nothing.
        if (records.size() > 0) {
            JSONArray array = new JSONArray();
            for (MetricRecord record : records) {
                // Each record's metric text is parsed as a JSON object, so one malformed record
                // throws JSONException and stops the whole upload.
                array.put(new JSONObject(record.metric));
            }
            JSONObject result = new JSONObject().put("metrics", array);
            JSONObject response = ApiClient.getInstance().post("/api/metrics", result);
            if (response != null) {
                metricsLogger = MetricsLogger.getInstance();
                // Deletion uses the id of the last record in the list fetched before the request,
                // so the list's order decides what is cleared; a null response deletes nothing.
                metricsLogger.deleteBefore(records.get(records.size() - 1).id);
            }
        }
        return null;
    }

    @Override
    public final Object compute() throws JSONException {
        MetricsLogger metricsLogger = MetricsLogger.getInstance();
        List<MetricRecord> records = metricsLogger.getAll();
        if (records.size() > 0) {
            JSONArray array = new JSONArray();
            for (MetricRecord record : records) {
                array.put(new JSONObject(record.metric));
            }
            JSONObject result = new JSONObject().put("metrics", array);
            JSONObject response = ApiClient.getInstance().post("/api/metrics", result);
            if (response != null) {
                metricsLogger = MetricsLogger.getInstance();
                metricsLogger.deleteBefore(records.get(records.size() - 1).id);
            }
        }
        return null;
    }
}
