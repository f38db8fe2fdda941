package co.alrorex.comm.api.bean;

import android.content.Context;
import android.content.SharedPreferences;

import co.alrorex.comm.reconstruction.api.AlrorexPicture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页弹窗. The first value of the promotions entry named RESOURCE, kept in the preferences file
 * "HomePage" under the element names (all as strings, so link_type is read back with
 * getString). HomeActivity adds "showTime" there when it shows the dialog.
 */
public class PromotionHomePage {

	public static final String RESOURCE = "home_page";
	public static final String PREFS = "HomePage";
	public static final String SHOW_TIME = "showTime";

	public enum PromotionElement {
		image, link_type, text, url
	}

	private Map<String, String> values = new HashMap<String, String>();

	private PromotionHomePage() {
	}

	/**
	 * Takes the first value of the RESOURCE entry; without one every element is null.
	 */
	public PromotionHomePage(JSONArray array) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && RESOURCE.equals(item.optString("resource"))) {
				JSONArray itemValues = item.optJSONArray("values");
				JSONObject value = itemValues == null ? null : itemValues.optJSONObject(0);
				if (value != null) {
					for (PromotionElement element : PromotionElement.values()) {
						if (!value.isNull(element.name())) {
							values.put(element.name(), value.optString(element.name()));
						}
					}
				}
				break;
			}
		}
	}

	public static PromotionHomePage createPromotionByLocal(Context context) {
		PromotionHomePage promotion = new PromotionHomePage();
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (PromotionElement element : PromotionElement.values()) {
			String value = sp.getString(element.name(), null);
			if (value != null) {
				promotion.values.put(element.name(), value);
			}
		}
		return promotion;
	}

	public String getValue(String name) {
		return values.get(name);
	}

	/**
	 * A saved promotion is shown once: it needs an image that is already downloaded, and no show
	 * time may have been recorded since it was saved.
	 */
	public boolean needShow(Context context) {
		String image = getValue(PromotionElement.image.name());
		if (image == null || image.isEmpty()) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return !sp.contains(SHOW_TIME) && new AlrorexPicture(image).getBitmap() != null;
	}

	public boolean isSameAsOld(Context context) {
		PromotionHomePage old = createPromotionByLocal(context);
		return values.equals(old.values);
	}

	/**
	 * Stores every element, removing those this promotion lacks. A promotion other than the saved
	 * one also drops the show time, so it will be shown.
	 */
	public void saveToLocal(Context context) {
		boolean same = isSameAsOld(context);
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (PromotionElement element : PromotionElement.values()) {
			String value = getValue(element.name());
			if (value == null) {
				editor.remove(element.name());
			} else {
				editor.putString(element.name(), value);
			}
		}
		if (!same) {
			editor.remove(SHOW_TIME);
		}
		editor.commit();
	}

}
