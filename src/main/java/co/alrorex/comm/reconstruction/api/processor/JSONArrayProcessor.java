package co.alrorex.comm.reconstruction.api.processor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONArrayProcessor extends BaseApiViewProcessor {
	boolean needPreProcessJson = false;

	public JSONArrayProcessor(Context context) {
		super(context);
	}

	public JSONArrayProcessor(View indicator, TextView titleView,
			Context context) {
		super(context);
		setIndicator(indicator);
		setTitleView(titleView);
	}

	@Override
	public void doSuccess(String value) throws Exception {
		JSONArray result = new JSONArray(value);
		// 把值为 null 的元素和字段替换为空字符串
		if (this.needPreProcessJson) {
			JSONObjectProcessor.preProcessorJsonArray(result);
		}
		success(result);
	}

	public void setNeedPreProcessJson(boolean needPreProcessJson) {
		this.needPreProcessJson = needPreProcessJson;
	}

	@Override
	public void error(int status, JSONObject json) throws Exception {

	}

	public abstract void success(JSONArray json) throws Exception;
}
