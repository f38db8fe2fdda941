/*
 * Keeps the city choice in sync with the two picker wheels: when the city wheel settles, it saves
 * both wheel indices and copies the chosen city's name and code into the activity.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.SharedPreferencesHelper;

import java.util.List;

public final class CitySelectListener implements WheelSelectionListener {
    private MainActivity activity;

    public CitySelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected() {
        int provinceIndex = MainActivity.getProvinceWheel(activity).getCurrentItem();
        int cityIndex = MainActivity.getCityWheel(activity).getCurrentItem();
        // Both indices are saved before the range checks, so an out-of-range pair is still stored
        // even though the city name and code stay unchanged.
        SharedPreferencesHelper.saveProvinceIndex(activity, provinceIndex);
        SharedPreferencesHelper.saveCityIndex(activity, cityIndex);

        if (provinceIndex < activity.provinceList.size()) {
            List citys = ((NamedList) activity.provinceList.get(provinceIndex)).items;
            if (cityIndex < citys.size()) {
                MainActivity.setCityName(activity, ((StringPair) citys.get(cityIndex)).key);
                MainActivity.setCityCode(activity, ((StringPair) citys.get(cityIndex)).value);
            }
        }
    }
}
