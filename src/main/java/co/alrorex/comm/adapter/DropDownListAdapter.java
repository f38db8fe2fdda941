package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.comm.api.bean.Degrees;
import co.alrorex.uledai.R;

/**
 * 下拉选择列表: degrees, or any id/name pair kept in a Degrees (row listview_drop_down_item).
 */
public class DropDownListAdapter extends TextListAdapter<Degrees> {

	public DropDownListAdapter(Activity context) {
		super(context, R.layout.listview_drop_down_item, R.id.tv_ddl_item);
	}

	@Override
	protected String textOf(Degrees item) {
		return item.getName();
	}
}
