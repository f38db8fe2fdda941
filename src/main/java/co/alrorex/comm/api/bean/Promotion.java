package co.alrorex.comm.api.bean;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.util.FastJsonTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 促销信息. One value of a resource in the promotions list (GET api/v3/promotions, cached as id 5):
 * [{"resource": name, "values": [{text, url, image, ...}]}].
 */
public class Promotion {

	/**
	 * Resource whose values are the home-list banners.
	 */
	public static final String BANNER = "banner";

	private String text;
	private String url;
	private String image;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public static Set<Promotion> getBannerPromotions() {
		return getPromotions(getJsonPromotion(BANNER));
	}

	/**
	 * The first entry of the cached promotions list whose resource equals the given name; null
	 * when nothing is cached, the text is not a list or no entry matches.
	 */
	public static JSONObject getJsonPromotion(String resource) {
		String cache = AlrorexApi.getPromotionInCache();
		if (cache == null || cache.isEmpty()) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(cache);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null && resource.equals(item.optString("resource"))) {
					return item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The values of one promotions entry, in list order; empty, never null, for a null entry or
	 * one without values.
	 */
	public static Set<Promotion> getPromotions(JSONObject json) {
		Set<Promotion> promotions = new LinkedHashSet<Promotion>();
		if (json != null && json.optJSONArray("values") != null) {
			List<Promotion> list = FastJsonTools.getObjectList(json.optJSONArray("values").toString(),
					Promotion.class);
			if (list != null) {
				promotions.addAll(list);
			}
		}
		return promotions;
	}

}
