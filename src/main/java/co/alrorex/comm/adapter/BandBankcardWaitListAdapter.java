package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.alrorex.uledai.R;

/**
 * 未通过审核的银行卡列表: the rows of BandBankcardListAdapter, whose delete button (shown after a
 * left swipe in the DeleteItemListView) reports the row to an OnDeleteItemClickListener.
 */
public class BandBankcardWaitListAdapter extends BandBankcardListAdapter {

	private ListView listView;
	private OnDeleteItemClickListener onDeleteItemClickListener;

	public BandBankcardWaitListAdapter(Activity context, ListView listView) {
		super(context);
		this.listView = listView;
	}

	public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
		this.onDeleteItemClickListener = onDeleteItemClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteItemClickListener != null) {
					onDeleteItemClickListener.deleteItem(listView, position);
				}
			}
		});
		return view;
	}

	public interface OnDeleteItemClickListener {
		void deleteItem(ListView listView, int position);
	}
}
