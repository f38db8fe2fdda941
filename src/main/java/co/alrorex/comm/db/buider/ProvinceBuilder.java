package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.Province;

/**
 * 省份数据的组装与解析
 */
public class ProvinceBuilder extends DatabaseBuilder<Province> {

	/**
	 * The cursor must include pro_id and name.
	 */
	@Override
	public Province build(Cursor c) {
		Province province = new Province();
		int pro_id = c.getColumnIndex("pro_id");
		int name = c.getColumnIndex("name");
		province.setId(c.getString(pro_id));
		province.setName(c.getString(name));
		return province;
	}

	@Override
	public ContentValues deconstruct(Province province) {
		ContentValues values = new ContentValues();
		values.put("pro_id", province.getId());
		values.put("name", province.getName());
		return values;
	}
}
