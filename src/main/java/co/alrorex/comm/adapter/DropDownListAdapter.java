package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.uledai.R;

/**
 * 下拉选择列表: degrees, or any id/name pair kept in a Degrees (row listview_drop_down_item).
 */
public class DropDownListAdapter extends ArrayListAdapter<Degrees> {

	public DropDownListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_drop_down_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.tv_ddl_item);
		Degrees item = mList.get(position);
		text.setText(item.getName());
		return convertView;
	}
}
