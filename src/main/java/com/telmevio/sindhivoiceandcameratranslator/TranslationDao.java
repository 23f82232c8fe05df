/*
 * Reads and writes Translation rows in the Translate table of the database that DatabaseHelper
 * opens. insert leaves ID to the database and returns the new row id, delete matches on the
 * object's id, and getAll rebuilds the objects newest first by descending ID.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TranslationDao extends DatabaseHelper {

	public TranslationDao(Context context) {
		super(context);
	}
	
	public int insert(Translation t){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Language_In",	t.getLanguageIn());
		values.put("Language_Out",	t.getLanguageOut());
		values.put("Text_In",		t.getTextIn());
		values.put("Text_Out", 		t.getTextOut());
		values.put("Doc_In",		t.getDocIn());
		values.put("Doc_Out",		t.getDocOut());
		// SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the cast keeps
		// both as int.
		return (int) db.insert("Translate", null, values);
	}
	
	public int delete(Translation t){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("Translate", "ID = ?", new String[]{ String.valueOf(t.getId()) });
	}
	
	public ArrayList<Translation> getAll(){
		ArrayList<Translation> list = new ArrayList<Translation>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Columns are then read by position, which assumes the table order ID, Language_In,
		// Language_Out, Text_In, Text_Out, Doc_In, Doc_Out.
		Cursor cursor = db.rawQuery("SELECT  * FROM Translate ORDER BY ID DESC", null);
		if (cursor.moveToFirst()){
			do {
				Translation t = new Translation();
				// The ID is read as a string and parsed back to int.
				t.setId(Integer.parseInt(cursor.getString(0)));
				t.setLanguageIn(cursor.getString(1));
				t.setLanguageOut(cursor.getString(2));
				t.setTextIn(cursor.getString(3));
				t.setTextOut(cursor.getString(4));
				t.setDocIn(cursor.getString(5));
				t.setDocOut(cursor.getString(6));
				list.add(t);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

}
