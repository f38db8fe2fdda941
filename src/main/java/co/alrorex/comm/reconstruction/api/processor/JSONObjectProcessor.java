/*
 * Parses a success body into a JSONObject and passes it to the subclass's success, optionally
 * after replacing null fields with empty strings. The constructors choose which UI pieces the base
 * class manages: an indicator and title view, control views disabled during the request, or both.
 * Because error is empty, an error response only produces the base class's toast.
 */
package co.alrorex.comm.reconstruction.api.processor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONObjectProcessor extends BaseApiViewProcessor {
	/**
	 * Off by default. When set, doSuccess runs preProcessorJson on the parsed object before
	 * calling success.
	 */
	boolean needPreProcessJson = false;

	public JSONObjectProcessor(Context context) {
		super(context);
	}

	public JSONObjectProcessor(View indicator, TextView titleView,
			Context context) {
		super(context);
		setIndicator(indicator);
		setTitleView(titleView);
	}

	public JSONObjectProcessor(Context context, View... controlViews) {
		super(context);
		setControlViews(controlViews);
	}

	public JSONObjectProcessor(View indicator, TextView titleView,
			Context context, View... controlViews) {
		super(context);
		setIndicator(indicator);
		setTitleView(titleView);
		setControlViews(controlViews);
	}

	@Override
	public void doSuccess(String value) throws Exception {
		// A body that is not a JSON object throws JSONException here, so success is never called.
		JSONObject result = new JSONObject(value);
		// 其实可以先json解析，再去key-- > value 的 vslue值是否null
		if (this.needPreProcessJson) {
			preProcessorJson(result);
		}
		success(result);
	}

	public void setNeedPreProcessJson(boolean needPreProcessJson) {
		this.needPreProcessJson = needPreProcessJson;
	}

	// 把值为 null 的字段替换为空字符串，并递归处理嵌套的对象
	public static void preProcessorJson(JSONObject result)
			throws JSONException {
		// Only object values recurse and arrays are left as they are, so
		// {"a":null,"b":{"c":null},"d":[null]} becomes {"a":"","b":{"c":""},"d":[null]}.
		Iterator<String> iter = result.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			if (result.isNull(key)) {
				result.put(key, "");
			} else if (result.get(key) instanceof JSONObject) {
                preProcessorJson(result.getJSONObject(key));
			}
		}
	}

	/**
	 * Applies the same replacement to an array: null elements become "", object elements go
	 * through preProcessorJson, and nested arrays are not visited. doSuccess never calls it.
	 */
	public static void preProcessorJsonArray(JSONArray result)
			throws JSONException {
		for (int i = 0; i < result.length(); i++) {
			if (result.isNull(i)) {
				result.put(i, "");
			} else if (result.get(i) instanceof JSONObject) {
				preProcessorJson(result.getJSONObject(i));
			}
		}
	}

	/**
	 * Empty, so a subclass that needs cleanup on errors, including the error(0, null) from
	 * connectError, must override it.
	 */
	@Override
	public void error(int status, JSONObject json) throws Exception {

	}

	public abstract void success(JSONObject json) throws Exception;
}
