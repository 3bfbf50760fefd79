package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * AppCache's key-value store, on SupportDatabase's _meta table.
 */
final class MetaStore {
    private final SupportDatabase database;

    MetaStore(Context context) {
        this.database = SupportDatabase.getInstance(context);
    }

    String getString(String key) {
        Cursor cursor = database.getReadableDatabase().query("_meta", new String[]{"val"}, "key = ?", new String[]{key}, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    boolean putString(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("val", value);
        return database.getWritableDatabase().insertWithOnConflict("_meta", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    void remove(String key) {
        database.getWritableDatabase().delete("_meta", "key = ?", new String[]{key});
    }
}
