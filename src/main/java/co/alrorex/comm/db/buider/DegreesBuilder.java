/*
 * Converts between a Degrees object and a database row using the deg_id and name columns. build
 * reads the cursor's current row, and deconstruct produces the values for writing a row.
 */
package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.Degrees;

/**
 * 学位数据的组装与解析
 */
public class DegreesBuilder extends DatabaseBuilder<Degrees> {
		
	@Override
	public Degrees build(Cursor c){
		Degrees degrees=new Degrees();
		// The cursor's query must select deg_id and name for these column lookups to find them.
		int deg_id=c.getColumnIndex("deg_id");
		int name=c.getColumnIndex("name");
		degrees.setId(c.getInt(deg_id));
		degrees.setName(c.getString(name));
		return degrees;
	}
	@Override
	public ContentValues deconstruct(Degrees degrees){
		ContentValues values=new ContentValues();
		// These keys must match the names build reads, so a row written here can be read back.
		values.put("deg_id", degrees.getId());
		values.put("name", degrees.getName());
		return values;
	}
}
