/*
 * Opens the local SQLite file through SQLiteOpenHelper and creates the province, city, area,
 * schools and banks tables when the file is first made. Each region table carries a version column
 * and a parent id column linking it to the level above.
 */
package co.alrorex.comm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "wolaidai.db"; // 数据库名称
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already hold the
	 * file.
	 */
	private static final int version = 1; // 数据库版本

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	/**
	 * Every statement uses "if not exists", so this method can run again on an existing database
	 * without error.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 省份表
		db.execSQL("create table if not exists province"
				+ "(version int,_id int,name varchar(50))");
		// 城市表
		db.execSQL("create table if not exists city"
				+ "(version int,_proid int,cityid int,cityname varchar(50))");
		// 区域表
		db.execSQL("create table if not exists area"
				+ "(version int,_cityid int,areaid int,areaname varchar(50))");
		// 学校表
		db.execSQL("create table if not exists schools"
				+ "(_schoolid int,schoolname varchar(50))");
		// 银行表
		db.execSQL("create table if not exists banks"
				+ "(_bankid int,bankname varchar(50))");
	}

	/**
	 * The transaction holds no statements, and the final onCreate call only adds tables that are
	 * absent, so existing rows are kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction(); // 开始事务
		try {

			db.setTransactionSuccessful(); // 标记事务成功
		} catch (Throwable e) {
			// 异常捕捉
		} finally {
			db.endTransaction(); // 结束事务
		}
		// 本地升级完，重新调用初始创建表功能方法
		onCreate(db);
	}

}
