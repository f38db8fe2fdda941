package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库记录与对象之间的组装与解析
 */
public abstract class DatabaseBuilder<T> {

	/**
	 * Builds one object from the cursor's current row.
	 */
	public abstract T build(Cursor c);

	/**
	 * The column values of one object, for an insert.
	 */
	public abstract ContentValues deconstruct(T t);
}
