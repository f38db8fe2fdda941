package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alrorex.comm.api.bean.District;
import co.alrorex.uledai.R;

/**
 * 区县列表 (row listview_area).
 */
public class CityAreaAdapter extends ArrayListAdapter<District> {

	public CityAreaAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_area, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.area_text);
		District item = mList.get(position);
		text.setText(item.getName());
		return convertView;
	}
}
