/*
 * Parses the province list returned by the service into NamedList entries, each holding a province
 * name and its cities as name/code StringPairs, and keeps the raw JSON text of the province array
 * as well.
 */
package info.ralrovan.personalsocialreport.other;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProvinceResponse extends BaseResponse {
    private String provinceJson = "";
    private List provinces = new ArrayList();

    @Override
    protected final void onParsed(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            // The raw array text is stored before the loop, so a later parse failure still leaves
            // it set, while provinces holds only the entries read before the failure.
            provinceJson = jsonObject.getJSONArray("province").toString();

            JSONArray array = new JSONArray(provinceJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                NamedList province = new NamedList();
                province.text = obj.optString("name");
                province.items = new ArrayList();
                JSONArray citysArr = obj.optJSONArray("citys");
                // A province without a "citys" array keeps an empty items list, and a missing
                // province name becomes an empty string. A city that lacks "name" or "code"
                // throws, which stops the parsing of every remaining province.
                if (citysArr != null) {
                    for (int j = 0; j < citysArr.length(); j++) {
                        StringPair pair = new StringPair();
                        pair.key = citysArr.getJSONObject(j).getString("name");
                        pair.value = citysArr.getJSONObject(j).getString("code");
                        province.items.add(pair);
                    }
                }

                provinces.add(province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getProvinceJson() {
        return this.provinceJson;
    }

    public final List getProvinces() {
        return this.provinces;
    }
}
