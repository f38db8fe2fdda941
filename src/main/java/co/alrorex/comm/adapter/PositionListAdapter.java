package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.comm.api.bean.Position;
import co.alrorex.uledai.R;

/**
 * 职位下拉列表 (row listview_drop_down_item).
 */
public class PositionListAdapter extends TextListAdapter<Position> {

	public PositionListAdapter(Activity context) {
		super(context, R.layout.listview_drop_down_item, R.id.tv_ddl_item);
	}

	@Override
	protected String textOf(Position item) {
		return item.getName();
	}
}
