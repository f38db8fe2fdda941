/*
 * When the province wheel settles, this rebuilds the city wheel from that province's cities and
 * resets it to the first city. It then updates the province name, city name and city code, and
 * saves the new indices.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public final class ProvinceSelectListener implements WheelSelectionListener {
    private MainActivity activity;

    public ProvinceSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected() {
        int provinceIndex = MainActivity.getProvinceWheel(activity).getCurrentItem();

        NamedList province = (NamedList) activity.provinceList.get(provinceIndex);
        if (null == province || null == province.items) return;

        MainActivity.setProvinceName(activity, province.text);

        List<String> cnames = new ArrayList<String>();
        for (StringPair pair : (List<StringPair>) province.items) {
            cnames.add(pair.key);
        }
        // The new adapter replaces the old city list before setCurrentItem(0). Index 0 therefore
        // refers to the new province's first city, which is also the city stored with index 0
        // below.
        MainActivity.getCityWheel(activity).setAdapter(new WheelAdapter(activity, cnames));
        MainActivity.getCityWheel(activity).setCurrentItem(0);
        MainActivity.setCityName(activity, ((StringPair) province.items.get(0)).key);
        MainActivity.setCityCode(activity, ((StringPair) province.items.get(0)).value);
        SharedPreferencesHelper.saveProvinceIndex(activity, provinceIndex);
        SharedPreferencesHelper.saveCityIndex(activity, 0);
    }
}
