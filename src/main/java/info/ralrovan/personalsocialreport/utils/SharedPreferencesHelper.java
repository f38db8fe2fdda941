package info.ralrovan.personalsocialreport.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved choices: the selected city and its config encoding, and the wheel positions.
 * Getters return "" or 0 when nothing was saved.
 */
public class SharedPreferencesHelper {

	private static final String FILE = "kc_psr_preferences";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void saveCityCode(Context context, String cityCode) {
		prefs(context).edit().putString("cityCode", cityCode == null ? "" : cityCode).commit();
	}

	public static String getCityCode(Context context) {
		return prefs(context).getString("cityCode", "");
	}

	public static void saveEncode(Context context, String encode) {
		prefs(context).edit().putString("encode", encode == null ? "" : encode).commit();
	}

	public static String getEncode(Context context) {
		return prefs(context).getString("encode", "");
	}

	public static void saveProvinceIndex(Context context, int index) {
		prefs(context).edit().putInt("provinceIndex", index).commit();
	}

	public static int getProvinceIndex(Context context) {
		return prefs(context).getInt("provinceIndex", 0);
	}

	public static void saveCityIndex(Context context, int index) {
		prefs(context).edit().putInt("cityIndex", index).commit();
	}

	public static int getCityIndex(Context context) {
		return prefs(context).getInt("cityIndex", 0);
	}
}
