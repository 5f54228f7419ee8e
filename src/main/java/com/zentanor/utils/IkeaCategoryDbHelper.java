/*
 * Opens the app's SQLite database at schema version 1 and creates the ikea_categories table. Each
 * row holds a category name, a child name, a child link and an optional note.
 */
package com.zentanor.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class IkeaCategoryDbHelper extends SQLiteOpenHelper {

	IkeaCategoryDbHelper(Context context) {
		super(context, "zentanor.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		
		db.execSQL("create table if not exists ikea_categories (_ROWID integer primary key autoincrement, _CATENAME text not null, _CATECHILDNAME text not null, _CATECHILDLINK text not null, _NOTE text);");
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raises the CategoryStore.upgraded flag before rebuilding. Dropping the table discards
		// every stored row whatever the old and new versions are, so callers can check the flag
		// and refill the table.
		CategoryStore.upgraded = true;
		// Drop the old table and create it again
		db.execSQL("DROP TABLE IF EXISTS ikea_categories");
		db.execSQL("create table if not exists ikea_categories (_ROWID integer primary key autoincrement, _CATENAME text not null, _CATECHILDNAME text not null, _CATECHILDLINK text not null, _NOTE text);");
	}
}
