package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alrorex.comm.api.bean.Bank;
import co.alrorex.uledai.R;

/**
 * 银行列表 (row listview_bank_item).
 */
public class BankListAdapter extends ArrayListAdapter<Bank> {

	public BankListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_bank_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.bandname);
		Bank item = mList.get(position);
		text.setText(item.getName());
		return convertView;
	}
}
