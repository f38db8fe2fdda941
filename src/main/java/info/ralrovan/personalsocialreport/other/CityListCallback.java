/*
 * Handles the province list response. It stores the provinces on the activity, fills the province
 * wheel, restores the saved province and city selection, and fills the city wheel with that
 * province's cities. On error it only closes the progress dialog and shows a failure message.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.SharedPreferencesHelper;
import info.ralrovan.personalsocialreport.utils.ViewTools;

import java.util.ArrayList;
import java.util.List;

public final class CityListCallback implements ReportCallback {
	
	private MainActivity activity;
	
	public CityListCallback(MainActivity parent) {
		activity = parent;
	}

	@Override
	public final void onResponse(BaseResponse response) {

		// The cast assumes the request asked for province data; any other response type throws
		// here.
		ProvinceResponse pResponse = (ProvinceResponse) response;
		MainActivity.getProgressDialog(activity).cancel();

		// This is assigned even when it is null or empty; in that case the wheels and the selected
		// names are left untouched.
		activity.provinceList = pResponse.getProvinces();

		if (activity.provinceList != null && activity.provinceList.size() > 0) {
			// Wheel labels are the province texts in list order, so wheel position i maps to
			// provinceList.get(i).
			List provinceNames = new ArrayList();
			for (java.util.Iterator iterator = activity.provinceList.iterator(); iterator.hasNext(); provinceNames.add(((NamedList) iterator.next()).text))
				;
			MainActivity.getProvinceWheel(activity).setAdapter(new WheelAdapter(activity, provinceNames));
			// Saved province and city indices outside the current lists fall back to the first
			// item.
			int nSelectProIndex = SharedPreferencesHelper.getProvinceIndex(activity);
			// For example, a saved index of 5 with three provinces becomes 0.
			if (nSelectProIndex < 0 || nSelectProIndex >= activity.provinceList.size())
				nSelectProIndex = 0;
			MainActivity.getProvinceWheel(activity).setCurrentItem(nSelectProIndex);

			NamedList item_pro = (NamedList) activity.provinceList.get(nSelectProIndex);
			MainActivity.setProvinceName(activity, item_pro.text);
			int nSelectCityIndex = SharedPreferencesHelper.getCityIndex(activity);
			if (nSelectCityIndex < 0 || nSelectCityIndex >= item_pro.items.size())
				nSelectCityIndex = 0;
			// The city name and the city code come from the same pair: key is the display name and
			// value is the code.
			MainActivity.setCityName(activity, ((StringPair) item_pro.items.get(nSelectCityIndex)).key);
			MainActivity.setCityCode(activity, ((StringPair) item_pro.items.get(nSelectCityIndex)).value);
			// The city wheel is rebuilt from the selected province only, so city position i maps
			// to item_pro.items.get(i).
			List cityNames = new ArrayList();
			for (java.util.Iterator iterator2 = item_pro.items.iterator(); iterator2.hasNext(); cityNames.add(((StringPair) iterator2.next()).key))
				;
			MainActivity.getCityWheel(activity).setAdapter(new WheelAdapter(activity, cityNames));
			MainActivity.getCityWheel(activity).setCurrentItem(nSelectCityIndex);
		}
	}

	@Override
	public final void onError(String error) {

		MainActivity.getProgressDialog(activity).cancel();
		ViewTools.showInfoDialog(activity, "获取城市列表失败！");
	}
}
