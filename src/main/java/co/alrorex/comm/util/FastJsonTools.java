package co.alrorex.comm.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Beans from and to JSON text through fastjson; property names are the JSON keys.
 */
public class FastJsonTools {

	/**
	 * null when the text cannot be parsed as the class.
	 */
	public static <T> T getObject(String jsonString, Class<T> cls) {
		T t = null;
		try {
			t = JSON.parseObject(jsonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Always an ArrayList (callers cast to it and change it); null when the text cannot be
	 * parsed as a list of the class.
	 */
	public static <T> List<T> getObjectList(String jsonString, Class<T> cls) {
		List<T> list = null;
		try {
			List<T> parsed = JSON.parseArray(jsonString, cls);
			if (parsed != null) {
				list = new ArrayList<T>(parsed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String objectToString(Object object) {
		return JSON.toJSONString(object);
	}

}
