/*
 * Opens a writable SQLite database through ReportDatabase2 at construction and looks up stored
 * JSON text by city code or by ID card. Each query closes the database when it finishes, so one
 * instance serves a single query, and a new instance is needed for the next one.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class ReportDatabase {
	private ReportDatabase2 dbHelper;
	public SQLiteDatabase database;

	public ReportDatabase(Context context) {
		dbHelper = new ReportDatabase2(context);
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		database.close();
		dbHelper.close();
	}

	/**
	 * 查询城市的config信息json格式String
	 */
	public final String queryConfigJson(String cityCode) {
		String json = "";
		try {
			Cursor cursor = database.query("config", new String[] { "json" },
					"cityCode=?", new String[] { cityCode }, "", "", "");
			// Takes the json column of the first matching row. No match, or any error, gives an
			// empty string.
			if (cursor != null && cursor.moveToFirst()) {
				json = cursor.getString(0);
			}
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 根据身份证号码查询社保信息json格式String
	 */
	public final String querySocialJson(String idCard) {
		String json = "";
		try {
			Cursor cursor = database.query("social", new String[] { "json" },
					"idCard=?", new String[] { idCard }, "", "", "");
			// Same lookup against the social table, keyed by idCard.
			if (cursor != null && cursor.moveToFirst()) {
				json = cursor.getString(0);
			}
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
