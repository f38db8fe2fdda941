package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.School;

/**
 * 学校数据的组装与解析
 */
public class SchoolBuilder extends DatabaseBuilder<School> {

	/**
	 * The cursor must include school_id and name.
	 */
	@Override
	public School build(Cursor c) {
		School school = new School();
		int school_id = c.getColumnIndex("school_id");
		int name = c.getColumnIndex("name");
		school.setId(c.getString(school_id));
		school.setName(c.getString(name));
		return school;
	}

	@Override
	public ContentValues deconstruct(School school) {
		ContentValues values = new ContentValues();
		values.put("school_id", school.getId());
		values.put("name", school.getName());
		return values;
	}
}
