package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.comm.api.bean.Province;
import co.alrorex.uledai.R;

/**
 * 省份列表 (row listview_area).
 */
public class AreaAdapter extends TextListAdapter<Province> {

	public AreaAdapter(Activity context) {
		super(context, R.layout.listview_area, R.id.area_text);
	}

	@Override
	protected String textOf(Province item) {
		return item.getName();
	}
}
