package co.alrorex.comm.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.alrorex.comm.reconstruction.config.DataManager;

/**
 * Opens the lookup database that the config sync (AlrorexLoadConfigTask and DataManager) fills.
 * The constructor only keeps the context, so it may run before an activity is attached. On a
 * fresh install the tables are created empty, with DataManager's schema, so lookups find nothing
 * instead of failing; the sync later drops and refills them.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DataManager.DB_NAME, null, VERSION);
	}

	/**
	 * id_user does not select anything: every user shares the same lookup tables.
	 */
	public DBHelper(Context context, int id_user) {
		this(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS banks (id INTEGER PRIMARY KEY AUTOINCREMENT,  bank_id VARCHAR UNIQUE, name VARCHAR, logo VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS schools (id INTEGER PRIMARY KEY AUTOINCREMENT,  school_id VARCHAR UNIQUE, name VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS relation (id INTEGER PRIMARY KEY AUTOINCREMENT,  name VARCHAR UNIQUE, description VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS degrees (id INTEGER PRIMARY KEY AUTOINCREMENT,  deg_id VARCHAR UNIQUE, name VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS positions (id INTEGER PRIMARY KEY AUTOINCREMENT,  position_id VARCHAR UNIQUE, name VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS province (id INTEGER PRIMARY KEY AUTOINCREMENT,  pro_id VARCHAR UNIQUE, name VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS cities (id INTEGER PRIMARY KEY AUTOINCREMENT,  city_id VARCHAR UNIQUE, name VARCHAR, pro_id VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS district (id INTEGER PRIMARY KEY AUTOINCREMENT,  dis_id VARCHAR UNIQUE, name VARCHAR, city_id VARCHAR);");
	}

	/**
	 * The tables belong to the config sync, which rebuilds them; only missing ones are added.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
