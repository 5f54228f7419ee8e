/*
 * Keeps category groups in the SQLite table ikea_categories, with one row per child name and link
 * under a category name. Call open() before any query or write. open() fetches the writable
 * database only while its flag is unset, and close() resets the flag. saveCategory compares the
 * incoming group with the stored one, ignoring order, and rewrites the category's rows only when
 * they differ. getAllCategories regroups all rows by category name into CatalogueGroup objects.
 */
package com.zentanor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norletor.zentanor.CatalogueGroup;
import com.norletor.zentanor.StringPair;

import java.util.ArrayList;
import java.util.List;

public final class CategoryStore {
	public static boolean upgraded = false;
	private final Context context;
	private IkeaCategoryDbHelper helper;
	private SQLiteDatabase database;
	private boolean opened;

	public CategoryStore(Context context) {
		this.context = context;
		helper = new IkeaCategoryDbHelper(this.context);
	}

	/**
	 * Returns null both when the category has no rows and when the query throws; items come newest
	 * first by _ROWID.
	 */
	private CatalogueGroup queryCategory(String categoryName) {
		Cursor cursor = null;
		try {
			String queryString = "SELECT * FROM ikea_categories WHERE _CATENAME = ? ORDER BY _ROWID DESC";
			cursor = database.rawQuery(queryString, new String[] { categoryName });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			CatalogueGroup catalogueGrp = new CatalogueGroup(categoryName);
			int colChildName = cursor.getColumnIndex("_CATECHILDNAME");
			int colChildLink = cursor.getColumnIndex("_CATECHILDLINK");
			do {
				String childName = cursor.getString(colChildName);
				String childLink = cursor.getString(colChildLink);
				catalogueGrp.addItem(childName, childLink);
			} while (cursor.moveToNext());
			cursor.close();
			return catalogueGrp;
		} else {
			if (cursor != null)
				cursor.close();
			return null;
		}
	}

	public final int saveCategory(CatalogueGroup catalogueGroup) {
		boolean modified;
		int ret = 0; // 0 on success, 3 on failure
		String cateName = catalogueGroup.getName();
		List cateItems = catalogueGroup.getItems();
		// A null name or item list returns 3 without touching the database.
		if (cateName != null && cateItems != null) {
			CatalogueGroup oldGrp = queryCategory(catalogueGroup.getName());
			if (oldGrp == null) {
				modified = true;
			} else {
				// Different item counts always count as a change.
				if (catalogueGroup.getItems().size() == oldGrp.getItems().size()) {
					StringPair strPair = null;
					boolean mismatch = false;
					// Each new pair must match, and then remove, one distinct stored pair. For
					// example, new [(a,1),(a,1)] against stored [(a,1),(b,2)]: the first (a,1)
					// removes the stored (a,1), the second finds no match, so this is a mismatch.
					for (int i = 0; i < catalogueGroup.getItems().size(); i++) {
						String tmpLabel = ((StringPair) catalogueGroup.getItems().get(i)).getFirst();
						String tmpLink = ((StringPair) catalogueGroup.getItems().get(i)).getSecond();
						boolean found = false;
						for (int j = 0; j < oldGrp.getItems().size(); j++) {
							strPair = (StringPair) oldGrp.getItems().get(j);
							if (tmpLabel.equals(strPair.getFirst())
									&& tmpLink.equals(strPair.getSecond())) {
								found = true;
								break;
							}
						}

						if (!found || strPair == null) {
							mismatch = true;
							break;
						}
						// Removing only alters the group built by queryCategory, not any database
						// row.
						oldGrp.getItems().remove(strPair);
					}

					// Equal counts with every pair matched leave the old list empty; only then is
					// the write skipped.
					if (!mismatch && oldGrp.getItems().size() == 0)
						modified = false;
					else
						modified = true;
				} else {
					modified = true;
				}
			}

			if (modified) {
				// Replaces the category as a whole: its old rows are deleted, then each item is
				// inserted. A failed insert sets 3, but the loop goes on with the remaining items.
				deleteCategory(cateName);
				long rowId = 0;
				for (int k = 0; k < cateItems.size(); k++) {
					ContentValues cv = new ContentValues();
					cv.put("_CATENAME", cateName);
					cv.put("_CATECHILDNAME", ((StringPair) cateItems.get(k)).getFirst());
					cv.put("_CATECHILDLINK", ((StringPair) cateItems.get(k)).getSecond());
					cv.put("_NOTE", "");
					rowId = database.insert("ikea_categories", null, cv);
					if (rowId == -1)
						ret = 3;
				}

			}
		} else {
			ret = 3;
		}
		return ret;
	}

	/**
	 * Repeated calls reuse the database fetched on the first call until close().
	 */
	public final CategoryStore open() {
		if (opened == false) {
			database = helper.getWritableDatabase();
		}
		opened = true;
		return this;
	}

	public final void deleteCategory(String category) {
		// A null category deletes every row in the table.
		if (category == null) {
			database.delete("ikea_categories", null, null);
		} else {
			String whereClause = "_CATENAME = ?";
			database.delete("ikea_categories", whereClause, new String[] { category });
		}
	}

	/**
	 * Clears the flag so the next open() fetches the database again.
	 */
	public final void close() {
		helper.close();
		opened = false;
	}

	public final List getAllCategories() {
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM ikea_categories ORDER BY _CATENAME ASC";
			cursor = database.rawQuery(query, null);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		// Returns null, not an empty list, when the table is empty or the query fails.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			List cateList = new ArrayList();
			CatalogueGroup catalogueGrp;
			int nameCol = cursor.getColumnIndex("_CATENAME");
			int colChildName = cursor.getColumnIndex("_CATECHILDNAME");
			int colChildLink = cursor.getColumnIndex("_CATECHILDLINK");
			String childName = null;
			String childLink = null;
			do {
				String categoryName = cursor.getString(nameCol);
				boolean found = false;
				catalogueGrp = null;
				// Linear search over the groups built so far, so rows of one name join one group
				// whatever their order.
				for (int i = 0; i < cateList.size(); i++) {
					if (!categoryName.equals(((CatalogueGroup) cateList.get(i)).getName()))
						continue;
					catalogueGrp = (CatalogueGroup) cateList.get(i);
					found = true;
					break;
				}

				if (!found) {
					catalogueGrp = new CatalogueGroup(categoryName);
					cateList.add(catalogueGrp);
				}

				childName = cursor.getString(colChildName);
				childLink = cursor.getString(colChildLink);
				catalogueGrp.addItem(childName, childLink);
			} while (cursor.moveToNext());
			cursor.close();
			return cateList;
		} else {
			if (cursor != null)
				cursor.close();
			return null;
		}
	}
}
