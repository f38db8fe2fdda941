package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.comm.api.bean.Relationship;
import co.alrorex.uledai.R;

import java.util.ArrayList;

/**
 * 关系下拉列表, showing each relationship's description (row listview_drop_down_item).
 */
public class RelationshipListAdapter extends TextListAdapter<Relationship> {

	public RelationshipListAdapter(Activity context) {
		super(context, R.layout.listview_drop_down_item, R.id.tv_ddl_item);
	}

	/**
	 * A relationship missing from the table comes as a null entry; it gets no row.
	 */
	@Override
	public void setList(Relationship[] list) {
		ArrayList<Relationship> arrayList = new ArrayList<Relationship>();
		if (list != null) {
			for (Relationship relationship : list) {
				if (relationship != null) {
					arrayList.add(relationship);
				}
			}
		}
		setList(arrayList);
	}

	@Override
	protected String textOf(Relationship item) {
		return item.getDescription();
	}
}
