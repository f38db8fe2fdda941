package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alrorex.uledai.R;

/**
 * 年份列表 (row listview_timedata_item).
 */
public class DateListAdapter extends ArrayListAdapter<Integer> {

	public DateListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_timedata_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.tv_timedata_item);
		text.setText(String.valueOf(mList.get(position)));
		return convertView;
	}
}
