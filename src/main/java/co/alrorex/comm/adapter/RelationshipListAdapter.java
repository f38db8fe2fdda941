package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alrorex.comm.api.bean.Relationship;
import co.alrorex.uledai.R;

import java.util.ArrayList;

/**
 * 关系下拉列表, showing each relationship's description (row listview_drop_down_item).
 */
public class RelationshipListAdapter extends ArrayListAdapter<Relationship> {

	public RelationshipListAdapter(Activity context) {
		super(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_drop_down_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.tv_ddl_item);
		Relationship item = mList.get(position);
		text.setText(item.getDescription());
		return convertView;
	}
}
