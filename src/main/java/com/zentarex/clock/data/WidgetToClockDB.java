/*
 * Wraps a single SQLite table of widget ids. Callers open(), make their calls, then close(), as
 * the clock service and provider do for each use; every query goes through mDb, so open() must
 * come first.
 */
package com.zentarex.clock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The clock widgets placed on the home screen, one row per app widget id.
 */
public class WidgetToClockDB {
	private static final String TABLE = "widget_to_clock";
	private final SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public static class WidgetToClockRow {
		public int widgetId;
	}

	public WidgetToClockDB(Context context) {
		mHelper = new SQLiteOpenHelper(context, "widget_to_clock.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The id is the primary key, so each widget id is stored once.
				db.execSQL("CREATE TABLE " + TABLE + " (widget_id INTEGER PRIMARY KEY)");
			}
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		};
	}

	public void open() {
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	public ArrayList<WidgetToClockRow> getAll() {
		ArrayList<WidgetToClockRow> rows = new ArrayList<WidgetToClockRow>();
		Cursor c = mDb.query(TABLE, new String[] {"widget_id"}, null, null, null, null, null);
		while (c.moveToNext()) {
			WidgetToClockRow row = new WidgetToClockRow();
			row.widgetId = c.getInt(0);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	public void add(int widgetId) {
		ContentValues values = new ContentValues();
		values.put("widget_id", widgetId);
		// CONFLICT_IGNORE makes adding an already recorded id a no-op, so ids reported again by
		// onUpdate cause no error.
		mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void remove(int widgetId) {
		// Removing an id that isn't recorded deletes nothing.
		mDb.delete(TABLE, "widget_id=?", new String[] {String.valueOf(widgetId)});
	}
}
