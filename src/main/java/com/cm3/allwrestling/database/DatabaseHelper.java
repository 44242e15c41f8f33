/*
 * SQLite helper for a database named "blogpress" with two tables: request_lists stores response
 * data keyed by url, and bookmarks stores saved posts keyed by post_id. Each method opens the
 * database, runs one query or write, and closes it again. The exception is getBookmarks, which
 * hands its open cursor to the caller. onCreate builds both tables on first open, and onUpgrade
 * drops and rebuilds them, discarding all stored rows.
 */
package com.cm3.allwrestling.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Version 1; raising this number triggers onUpgrade, which wipes both tables.
        super(context, "blogpress", null, 1);
    }

    /**
     * Counts all rows for the url; insertRequest does not check for existing rows, so a url can
     * appear more than once.
     */
    public int countRequestsByUrl(String url) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "request_lists",
                new String[]{"id", "url"},
                "url=?",
                new String[]{url},
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * The cursor stays open and must be closed by the caller, because closing the database here
     * would invalidate it.
     */
    public Cursor getBookmarks() {

        // Rows come back sorted by the timestamp text in descending order, so the order is textual
        // rather than numeric.
        String query = "SELECT * FROM bookmarks ORDER BY timestamp DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }


    public void insertBookmark(Integer postId, String name, String category, String image, String description, String url, String timestamp, String author, Integer isProtected, String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // post_id is a TEXT column, so SQLite stores the integer as text, for example 42 as "42";
        // this lets the String-keyed lookups below match it.
        contentValues.put("post_id", postId);
        contentValues.put("name", name);
        contentValues.put("category", category);
        contentValues.put("image", image);
        contentValues.put("url", url);
        contentValues.put("timestamp", timestamp);
        contentValues.put("author", author);
        contentValues.put("description", description);
        contentValues.put("is_protected", isProtected);
        contentValues.put("post_password", password);

        Log.i("SS",contentValues.toString());
        db.insert("bookmarks",null,contentValues);
        db.close();
    }

    /**
     * Always inserts a new row; use updateRequestData to replace the data for a url that is
     * already stored.
     */
    public void insertRequest(String url, String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", url);
        contentValues.put("data", data);
        db.insert("request_lists", null, contentValues);
        db.close();
    }

    public String getRequestData(String url) {
        String data = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "request_lists",
                new String[]{"id", "url", "data"},
                "url=?",
                new String[]{url},
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            Log.d("sbs", "GCC" + cursor.getColumnCount());
            // Reads the data column of the first matching row; with no match, the default set
            // above is returned.
            if (cursor.getCount() > 0) {
                Log.d("sbs", "GCC" + cursor.getString(1));
                Log.d("sbs", "GCC" + cursor.getString(2));
                data = cursor.getString(2);
            }
            cursor.close();
        }
        db.close();
        return data;
    }

    public void updateBookmark(Integer postId, String name, String category, String image, String description, String url, String timestamp, String author, Integer isProtected, String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("post_id", postId);
        contentValues.put("name", name);
        contentValues.put("category", category);
        contentValues.put("description", description);
        contentValues.put("image", image);
        contentValues.put("url", url);
        contentValues.put("timestamp", timestamp);
        contentValues.put("author", author);
        contentValues.put("is_protected", isProtected);
        contentValues.put("post_password", password);
        // Changes every row whose post_id matches; if none matches, nothing is written, because
        // update never inserts.
        db.update("bookmarks", contentValues, "post_id = ?",
                new String[]{String.valueOf(postId)});
        db.close();
    }

    public void updateRequestData(String url, String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("data", data);
        // Replaces data on every row with this url and inserts nothing when the url is absent.
        db.update("request_lists", contentValues, "url = ?",
                new String[]{url});
        db.close();
    }

    /**
     * Returns how many bookmark rows have this post id; a result greater than 0 means the post is
     * bookmarked.
     */
    public int countBookmarks(String postId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "bookmarks",
                new String[]{"id", "name"},
                "post_id=?",
                new String[]{postId},
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public JSONObject getBookmark(String postId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "bookmarks",
                new String[]{"id", "post_id", "name", "category", "description", "image", "url", "timestamp", "author", "is_protected", "post_password"},
                "post_id=?",
                new String[]{postId},
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                JSONObject data;
                try {
                    data = new JSONObject();
                    // The "id" key receives post_id at index 1, not the row id; "timeStamp" and
                    // "password" also differ from the column names.
                    data.put("id", cursor.getInt(1));
                    data.put("name", cursor.getString(2));
                    data.put("category", cursor.getString(3));
                    data.put("description", cursor.getString(4));
                    data.put("image", cursor.getString(5));
                    data.put("url", cursor.getString(6));
                    data.put("timeStamp", cursor.getString(7));
                    data.put("author", cursor.getString(8));
                    // Converts the stored integer flag to a boolean: 1 gives true and anything
                    // else gives false.
                    data.put("is_protected", cursor.getInt(9) == 1 ? true : false);
                    data.put("password", cursor.getString(10));

                    Log.i("SS",data.toString());
                    cursor.close();
                    db.close();
                    return data;
                } catch (JSONException e) {
                    cursor.close();
                    db.close();
                    return null;
                }
            }
            cursor.close();
        }
        db.close();
        return null;
    }

    public void deleteBookmark(String postId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every bookmark row with this post id.
        db.delete("bookmarks", "post_id = ?", new String[]{postId});
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the column order of bookmarks is what
        // index-based readers depend on.
        db.execSQL("CREATE TABLE request_lists(id INTEGER PRIMARY KEY,url TEXT,data TEXT)");
        db.execSQL("CREATE TABLE bookmarks(id INTEGER PRIMARY KEY,post_id TEXT,name TEXT,category TEXT,description TEXT,image TEXT,url TEXT,timestamp TEXT,author TEXT,is_protected INTEGER,post_password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
        // Drops and recreates both tables, so every cached request and bookmark is lost on a
        // version increase.
        if (new_version > old_version) {
            db.execSQL("DROP TABLE IF EXISTS request_lists");
            db.execSQL("DROP TABLE IF EXISTS bookmarks");
            onCreate(db);
        }
    }
}
