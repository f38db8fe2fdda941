/*
 * SQLite helper for the file personalsocialreport.db at schema version 1. On first creation it
 * builds two tables, config with a cityCode column and social with an idCard column, each holding
 * an autoincrement _id and a JSON text column.
 */
package info.ralrovan.personalsocialreport.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**数据库操作类*/
public final class ReportDatabase2 extends SQLiteOpenHelper{

	public ReportDatabase2(Context context){
		super(context,"personalsocialreport.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		
		// IF NOT EXISTS makes each statement leave an existing table untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				"config(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"cityCode TEXT," +
				"json TEXT)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
        		"social(" +
        		"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		"idCard TEXT," +
        		"json TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
