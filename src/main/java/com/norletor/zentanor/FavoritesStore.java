/*
 * Wraps the favourites table. open must run before any add, remove or query, because each of them
 * uses the database that open sets. addItem refuses an empty link and skips an item whose brand,
 * name and link are already stored. Otherwise it inserts the item and returns one of the three
 * status codes. queryAll returns every row, newest id first.
 */
package com.norletor.zentanor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

public final class FavoritesStore {
    private final Context context;
    private FavoritesDbHelper dbHelper;
    private SQLiteDatabase database;
    static String dbName = "IKEAFAVDB";
    static String tableName = "fav_items";
    
    public int existsCode = 2;
    public int errorCode = 3;
    public int insertedCode = 0;

    
    public void close() {
        dbHelper.close();
    }

    
    /**
     * Returns 0 when inserted, 2 when already stored, and 3 for an empty link, a failed lookup or
     * a failed insert.
     */
    public int addItem(final String brand, final String name, final String link, final String price, final String imgLink) {
        if (TextUtils.isEmpty(link)) {
            return errorCode;
        }
        // Duplicates are matched on brand, name and link together. Price and image link are not
        // compared, so a changed price still counts as the same item.
        final int count = this.countItems(brand, name, link);
        if (count > 0) {
            return existsCode;
        }
        if (count == -1) {
            return errorCode;
        }
        final ContentValues initialValues = new ContentValues();
        initialValues.put("brand", brand);
        initialValues.put("name", name);
        initialValues.put("link", link);
        initialValues.put("price", price);
        initialValues.put("imgLink", imgLink);
        final long rowId = this.database.insert(FavoritesStore.tableName, null, initialValues);
        if (rowId == -1L) {
            return errorCode;
        }
        return insertedCode;
    }

    
    // Number of stored rows matching the item, or -1 if the query failed.
    private int countItems(final String brand, final String name, final String link) {
        Cursor cursor;
        try {
            final String where = "brand=? AND name=? AND link=?";
            // String.valueOf turns a null argument into the text "null", so a null field only
            // matches rows stored with that text.
            final String[] whereArgs = new String[] { String.valueOf(brand), String.valueOf(name), String.valueOf(link) };
            // The query is distinct over brand and name, and the where clause fixes all three
            // fields. The result therefore has at most one row, so the count is 0 or 1.
            cursor = this.database.query(true, FavoritesStore.tableName, new String[] { "brand", "name" }, where, whereArgs, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1;
        }
        cursor.moveToFirst();
        final int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
    public FavoritesStore(final Context context) {
        this.context = context;
        this.dbHelper = new FavoritesDbHelper(this.context);
    }

    public FavoritesStore open() {
        this.database = this.dbHelper.getWritableDatabase();
        return this;
    }

    public boolean removeItem(final int rowId) {
        // Deletes by primary key. Returns true only when a row with that id existed.
        return this.database.delete(FavoritesStore.tableName, "_id=" + rowId, null) > 0;
    }

    
    public Cursor queryAll() {
        final Cursor cursor = this.database.query(FavoritesStore.tableName, new String[] { "_id", "brand", "name", "link", "imgLink", "price" }, null, null, null, null, "_id desc");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
}
