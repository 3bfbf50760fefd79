package com.galnotra.sdk;

/**
 * One row of the metrics table: its id and the metric's JSON text.
 */
public final class MetricRecord {
    public final long id;
    public final String metric;

    MetricRecord(long id, String metric) {
        this.id = id;
        this.metric = metric;
    }
}
