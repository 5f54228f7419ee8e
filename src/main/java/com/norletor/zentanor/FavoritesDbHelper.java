/*
 * Creates the favourites table at schema version 1, under the database name kept in
 * FavoritesStore. Price may be null and every other column is required. On upgrade the table is
 * dropped and rebuilt, so saved favourites are lost.
 */
package com.norletor.zentanor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class FavoritesDbHelper extends SQLiteOpenHelper
{
    FavoritesDbHelper(final Context context) {
        super(context, FavoritesStore.dbName, null, 1);
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table fav_items (_id integer primary key autoincrement, brand text not null, name text not null, link text not null, price text, imgLink text not null);");
    }
    
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FavoritesStore.tableName);
        this.onCreate(db);
    }
}
