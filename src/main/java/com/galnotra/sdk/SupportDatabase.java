/*
 * Opens the support SQLite file through one shared helper and defines its schema. onCreate builds
 * every table and index for a fresh install, while onUpgrade brings older files forward step by
 * step. Tables use IF NOT EXISTS, so a step that meets an existing table does nothing.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Singleton SQLiteOpenHelper that creates the support database and its schema.
 */
public final class SupportDatabase extends SQLiteOpenHelper {

    private static SupportDatabase instance = null;

    /**
     * Uses the application context so the cached helper does not keep the caller's activity alive;
     * synchronized so concurrent first calls create one helper.
     */
    public static synchronized SupportDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new SupportDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Schema version 3; raising it makes SQLiteOpenHelper call onUpgrade with the stored version
     * on the next open.
     */
    private SupportDatabase(final Context context) {
        super(context, "__dk_support.db", null, 3);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS _meta (key TEXT PRIMARY KEY, val TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS events (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "timestamp TEXT NOT NULL, " +
                "type TEXT NOT NULL, " +
                "ticket_id TEXT NOT NULL, " +
                "status INTEGER DEFAULT 0, " +
                "attachment_id TEXT, " +
                "json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS categories (" +
                "_id TEXT NOT NULL, " +
                "locale TEXT NOT NULL, " +
                "name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS articles (" +
                "_id TEXT PRIMARY KEY, " +
                "category_id TEXT NOT NULL, " +
                "title TEXT NOT NULL, " +
                "locale TEXT NOT NULL, " +
                "keywords TEXT NOT NULL, " +
                "content TEXT NOT NULL, " +
                "striped_content TEXT, " +
                "updated_at TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS metrics (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "metric TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS events_timestamp ON events (timestamp)");
        db.execSQL("CREATE INDEX IF NOT EXISTS articles_category_id ON articles (category_id)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The cases fall through so each older version runs every later step: a version 1 file
        // gets attachment_id and then metrics, while a version 2 file gets only metrics.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE events ADD COLUMN attachment_id TEXT");
                // fall through
            case 2:
                db.execSQL("CREATE TABLE IF NOT EXISTS metrics (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "metric TEXT NOT NULL)");
                break;
        }
    }
}
