/*
 * Keeps one process-wide object that owns a private directory under the app cache dir, plus a
 * key-value store. init must run before getInstance or any static get/put, because the store is
 * only assigned in the constructor. File methods map slash-separated keys to flat file names in
 * that directory. The static accessors store every value as a string, with "t"/"f" for booleans
 * and decimal text for ints.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File cache directory plus a key-value store for the support SDK.
 */
public final class AppCache {
    private final Context context;
    private final File cacheDir;
    private static MetaStore store;

    private static AppCache instance;

    private static String cacheDirName = "__dk_cache";

    /**
     * Throws instead of creating the object lazily, because building it needs a Context that only
     * init receives.
     */
    public static AppCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Cache did not initialized.");
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls keep the
     * first Context and ignore the new one.
     */
    public static synchronized void init(final Context ctx) {
        if (instance == null) {
            instance = new AppCache(ctx);
            instance.ensureDirectory();
        }
    }

    private AppCache(final Context ctx) {
        this.context = ctx;
        store = new MetaStore(ctx);
        this.cacheDir = new File(ctx.getCacheDir().getAbsolutePath(), cacheDirName);
    }

    /**
     * If a plain file holds the directory's name, it is deleted and a directory is created in its
     * place.
     */
    private void ensureDirectory() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        } else if (!cacheDir.isDirectory()) {
            cacheDir.delete();
            cacheDir.mkdirs();
        }
    }

    /**
     * Strips leading slashes and joins the remaining segments with dots, so every key becomes one
     * file directly in the cache directory; for example "/html/index.zip" resolves to
     * "<cacheDir>/html.index.zip".
     */
    private String resolvePath(final String path) {
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("cache key must not be empty or null");
        }
        return TextUtils.join(File.separator, new String[]{
                cacheDir.getAbsolutePath(),
                TextUtils.join(".", path.replaceAll("^/+", "").split("/"))
        });
    }

    public final void deleteFile(final String path) {
        final File file = new File(resolvePath(path));
        if (file.exists()) {
            file.delete();
        }
    }

    public final File getHtmlDir() {
        return new File(cacheDir.getAbsolutePath() + File.separator + "html");
    }

    /**
     * Returns null instead of throwing when the file cannot be opened; openInputStream does the
     * same, so callers must null-check both.
     */
    public final OutputStream openOutputStream(final String path) {
        OutputStream ret = null;
        try {
            ret = new FileOutputStream(resolvePath(path));
        } catch (FileNotFoundException x) {
        }
        return ret;
    }

    public final InputStream openInputStream(final String path) {
        InputStream ret = null;
        try {
            ret = new FileInputStream(resolvePath(path));
        } catch (FileNotFoundException x) {
        }
        return ret;
    }

    public static String getString(final String path) {
        return store.getString(path);
    }

    /**
     * A missing key yields -1, so a stored -1 cannot be told apart from absence; non-numeric
     * stored text makes Integer.parseInt throw NumberFormatException.
     */
    public static int getInt(final String path) {
        final String val = store.getString(path);
        return val != null ? Integer.parseInt(val) : -1;
    }

    /**
     * Only the exact string "t" reads as true; a missing key and any other value read as false.
     */
    public static boolean getBoolean(final String key) {
        return store.getString(key) != null && store.getString(key).equals("t");
    }

    /**
     * Null or empty stored text gives null; otherwise the text is parsed, and malformed JSON
     * throws JSONException.
     */
    public static JSONObject getJson(final String path) throws JSONException {
        final String key = store.getString(path);
        return TextUtils.isEmpty(key) ? null : new JSONObject(key);
    }

    public static boolean putJson(final String path, final JSONObject data) {
        return store.putString(path, data.toString());
    }

    public static boolean putString(final String path, final String value) {
        return store.putString(path, value);
    }

    public static boolean putInt(final String path, final int value) {
        return store.putString(path, "" + value);
    }

    public static boolean putBoolean(final String key, final boolean value) {
        return store.putString(key, value ? "t" : "f");
    }

    public static boolean contains(final String key) {
        return store.getString(key) != null;
    }

    public static void remove(final String key) {
        store.remove(key);
    }
}
