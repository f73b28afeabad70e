package com.welvaza.welvaza13;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *	Opens AppSettings.DB_NAME. The tables come from R.raw.ds_tablet_ini (AppSettings.initDataBase)
 *	and the upgrades from DBVersionManager, so onCreate and onUpgrade do nothing.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int DB_HELPER_VERSION = 1;

	public DBHelper(Context context) {
		super(context, AppSettings.DB_NAME, null, DB_HELPER_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
