package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.uledai.R;

/**
 * 年份列表 (row listview_timedata_item).
 */
public class DateListAdapter extends TextListAdapter<Integer> {

	public DateListAdapter(Activity context) {
		super(context, R.layout.listview_timedata_item, R.id.tv_timedata_item);
	}

	@Override
	protected String textOf(Integer item) {
		return String.valueOf(item);
	}
}
