/*
 * Converts a Position to and from a row with position_id and name columns. build reads the
 * cursor's current row, and deconstruct gives the values to insert.
 */
package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.Position;

/**
 * 公司职位数据的组装与解析
 */
public class PositionBuilder extends DatabaseBuilder<Position> {
		
	@Override
	public Position build(Cursor c){
		Position degrees=new Position();
		// The query behind the cursor must select position_id and name.
		int deg_id=c.getColumnIndex("position_id");
		int name=c.getColumnIndex("name");
		degrees.setId(c.getInt(deg_id));
		degrees.setName(c.getString(name));
		return degrees;
	}
	@Override
	public ContentValues deconstruct(Position degrees){
		ContentValues values=new ContentValues();
		// Use the same column names build reads, so that a stored position can be rebuilt.
		values.put("position_id", degrees.getId());
		values.put("name", degrees.getName());
		return values;
	}
}
