/*
 * Converts a Relationship to and from a row with name and description columns. No id column is
 * read or written, so a relationship is known only by these two text fields.
 */
package co.alrorex.comm.db.buider;

import android.content.ContentValues;
import android.database.Cursor;

import co.alrorex.comm.api.bean.Relationship;

/**
 * 亲属关系数据的组装与解析
 */
public class RelationBuilder extends DatabaseBuilder<Relationship> {

	@Override
	public Relationship build(Cursor c) {
		Relationship relationship = new Relationship();
		// Both columns must be in the cursor's projection, because build reads them from the row
		// the cursor is on.
		int name = c.getColumnIndex("name");
		int description = c.getColumnIndex("description");
		relationship.setName(c.getString(name));
		relationship.setDescription(c.getString(description));
		return relationship;
	}

	@Override
	public ContentValues deconstruct(Relationship relationship) {
		// The keys written here are the ones build reads back, so they must stay in step.
		ContentValues values = new ContentValues();
		values.put("name", relationship.getName());
		values.put("description", relationship.getDescription());
		return values;
	}

}
