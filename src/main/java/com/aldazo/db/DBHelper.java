/*
 * Opens the SQLite database "ebr" at version 9 and builds its four tables from the CREATE_SQL
 * strings of the schema classes. An upgrade drops all four tables and rebuilds them empty through
 * onCreate, so stored rows are thrown away rather than migrated.
 */
package com.aldazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes every existing install run onUpgrade once, which erases all four
	 * tables.
	 */
	private static final int VERSION = 9;
	private static final String DB_NAME = "ebr";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("dbtag", "do you on create");
		db.execSQL(DBCategoryInfo.CREATE_SQL);
		db.execSQL(DBNewsDetailInfo.CREATE_SQL);
		db.execSQL(DBNewsListInfo.CREATE_SQL);
		db.execSQL(DBNewsTopAdInfo.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DBCategoryInfo.DROP_SQL);
		db.execSQL(DBNewsDetailInfo.DROP_SQL);
		db.execSQL(DBNewsListInfo.DROP_SQL);
		db.execSQL(DBNewsTopAdInfo.DROP_SQL);
		onCreate(db);
	}
}
