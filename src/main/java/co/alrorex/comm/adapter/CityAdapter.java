package co.alrorex.comm.adapter;

import android.app.Activity;

import co.alrorex.comm.api.bean.City;
import co.alrorex.uledai.R;

/**
 * 城市列表 (row listview_area).
 */
public class CityAdapter extends TextListAdapter<City> {

	public CityAdapter(Activity context) {
		super(context, R.layout.listview_area, R.id.area_text);
	}

	@Override
	protected String textOf(City item) {
		return item.getName();
	}
}
