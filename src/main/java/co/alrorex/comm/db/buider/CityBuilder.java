package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.City;

/**
 * 城市数据的组装与解析
 */
public class CityBuilder extends DatabaseBuilder<City> {

	/**
	 * The cursor must include city_id, name and pro_id.
	 */
	@Override
	public City build(Cursor c) {
		City city = new City();
		int city_id = c.getColumnIndex("city_id");
		int name = c.getColumnIndex("name");
		int pro_id = c.getColumnIndex("pro_id");
		city.setId(c.getString(city_id));
		city.setName(c.getString(name));
		city.setPro_id(c.getString(pro_id));
		return city;
	}

	@Override
	public ContentValues deconstruct(City city) {
		ContentValues values = new ContentValues();
		values.put("city_id", city.getId());
		values.put("name", city.getName());
		values.put("pro_id", city.getPro_id());
		return values;
	}
}
