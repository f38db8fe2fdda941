package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.District;

/**
 * 区县数据的组装与解析
 */
public class DistrictBuilder extends DatabaseBuilder<District> {

	/**
	 * The cursor must include dis_id, name and city_id.
	 */
	@Override
	public District build(Cursor c) {
		District district = new District();
		int dis_id = c.getColumnIndex("dis_id");
		int name = c.getColumnIndex("name");
		int city_id = c.getColumnIndex("city_id");
		district.setId(c.getString(dis_id));
		district.setName(c.getString(name));
		district.setCity_id(c.getString(city_id));
		return district;
	}

	@Override
	public ContentValues deconstruct(District district) {
		ContentValues values = new ContentValues();
		values.put("dis_id", district.getId());
		values.put("name", district.getName());
		values.put("city_id", district.getCity_id());
		return values;
	}
}
