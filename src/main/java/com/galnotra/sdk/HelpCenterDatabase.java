package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAQ categories and articles, kept in SupportDatabase's categories and articles tables.
 */
public final class HelpCenterDatabase {
    public final SupportDatabase database;

    public HelpCenterDatabase(Context context) {
        this.database = SupportDatabase.getInstance(context);
    }

    /**
     * The device's language when the FAQ has categories in it, else English.
     */
    public static String getLocale(SQLiteDatabase db) {
        String language = DeviceUtils.getLanguageCode();
        Cursor cursor = db.query("categories", new String[]{"_id"}, "locale = ?", new String[]{language}, null, null, null, "1");
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found ? language : "en";
    }

    private static List<Article> readArticles(Cursor cursor) {
        List<Article> articles = new ArrayList<>();
        while (cursor.moveToNext()) {
            articles.add(new Article(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return articles;
    }

    public List<Article> getArticlesInCategory(String categoryId) {
        return readArticles(database.getReadableDatabase().query("articles", new String[]{"_id", "locale", "title"},
                "category_id = ?", new String[]{categoryId}, null, null, null));
    }

    /**
     * Articles of the current locale whose title, keywords or text contain the query.
     */
    public List<Article> searchArticles(String query) {
        SQLiteDatabase db = database.getReadableDatabase();
        String like = "%" + query + "%";
        return readArticles(db.query("articles", new String[]{"_id", "locale", "title"},
                "locale = ? AND (title LIKE ? OR keywords LIKE ? OR striped_content LIKE ?)",
                new String[]{getLocale(db), like, like, like}, null, null, null));
    }

    public String getArticleContent(String id, String locale) {
        Cursor cursor = database.getReadableDatabase().query("articles", new String[]{"content"},
                "_id = ? AND locale = ?", new String[]{id, locale}, null, null, null);
        String content = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return content;
    }

    private static String readFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * Replaces every category and article with those of the FAQ manifest, reading each article's
     * HTML from the extracted archive. Returns false, keeping the old FAQ, when any part is missing.
     */
    public boolean saveArticles(JSONObject manifest) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("categories", null, null);
            db.delete("articles", null, null);
            JSONArray categories = manifest.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("_id", category.getString("id"));
                cv.put("locale", category.getString("locale"));
                cv.put("name", category.getString("name"));
                db.insert("categories", null, cv);
                JSONArray articles = category.getJSONArray("articles");
                for (int j = 0; j < articles.length(); j++) {
                    JSONObject article = articles.getJSONObject(j);
                    String content = readFile(HtmlArchive.getHtmlPath(article.getString("file")));
                    ContentValues a = new ContentValues();
                    a.put("_id", article.getString("id"));
                    a.put("category_id", category.getString("id"));
                    a.put("title", article.getString("title"));
                    a.put("locale", category.getString("locale"));
                    a.put("keywords", article.optString("keywords"));
                    a.put("content", content);
                    a.put("striped_content", content.replaceAll("<[^>]*>", " "));
                    a.put("updated_at", article.getString("updated_at"));
                    db.insert("articles", null, a);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
