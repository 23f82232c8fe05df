/*
 * Opens the SQLite file translator.db at schema version 1 and creates one table, Translate, the
 * first time the file is opened. onUpgrade is empty, so raising the version changes no table.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the history database. Table Translate holds ID, then the six fields in the order
 * TranslationDao.getAll() reads them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "translator.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID is filled in by AUTOINCREMENT, so inserted rows get increasing ids and callers can
		// pass 0.
		db.execSQL("CREATE TABLE Translate (ID INTEGER PRIMARY KEY AUTOINCREMENT, Language_In TEXT, Language_Out TEXT, "
				+ "Text_In TEXT, Text_Out TEXT, Doc_In TEXT, Doc_Out TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
