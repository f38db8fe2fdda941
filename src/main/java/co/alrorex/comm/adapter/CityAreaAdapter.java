package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.comm.api.bean.District;
import co.alrorex.uledai.R;

/**
 * 区县列表 (row listview_area).
 */
public class CityAreaAdapter extends TextListAdapter<District> {

	public CityAreaAdapter(Activity context) {
		super(context, R.layout.listview_area, R.id.area_text);
	}

	@Override
	protected String textOf(District item) {
		return item.getName();
	}
}
