package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage metrics, kept in SupportDatabase's metrics table until SendMetricsTask uploads them.
 */
public final class MetricsLogger {
    private static MetricsLogger instance;
    private final SupportDatabase database;

    private MetricsLogger(Context context) {
        this.database = SupportDatabase.getInstance(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MetricsLogger(context);
        }
    }

    public static MetricsLogger getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MetricsLogger did not initialized.");
        }
        return instance;
    }

    /**
     * Stores the metric with the time it was logged.
     */
    public static void log(JSONObject metric) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put("metric", metric.put("timestamp", DeviceUtils.currentTimeSeconds()).toString());
        getInstance().database.getWritableDatabase().insert("metrics", null, cv);
    }

    public final void logEvent(JSONObject metric) throws JSONException {
        log(metric);
    }

    public final List<MetricRecord> getAll() {
        List<MetricRecord> records = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("metrics", new String[]{"_id", "metric"}, null, null, null, null, "_id ASC");
        while (cursor.moveToNext()) {
            records.add(new MetricRecord(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return records;
    }

    /**
     * Deletes the records up to and including the given id.
     */
    public final void deleteBefore(long id) {
        database.getWritableDatabase().delete("metrics", "_id <= ?", new String[]{String.valueOf(id)});
    }
}
