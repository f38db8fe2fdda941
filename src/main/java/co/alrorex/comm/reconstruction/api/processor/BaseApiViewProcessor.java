/*
 * Base implementation of the request view callbacks that does the shared UI work and leaves
 * response handling to subclasses. beginToReceive disables the registered control views.
 * endToReceive hides the indicator and turns the controls back on about a second later. Error
 * statuses become toast messages: 401 goes to notAuth, and any other body is parsed for an errors
 * object. Subclasses supply error and doSuccess.
 */
package co.alrorex.comm.reconstruction.api.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.reconstruction.api.error.AlrorexIndicate;
import co.alrorex.comm.util.Helper;

import java.util.Iterator;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理网络请求返回后，需要界面上的一些改变 包括：
 * 
 * 1.当请求结束后，需要给用户一个提示
 * 
 * 2.当请求失败后，界面上需要一个提示 a.提示可能是页面上的一个控件 b.提示可能是一个dialog(引导失败)
 * 
 * 3.当请求成功后，界面需要对返回的数据进行处理 这里分成2部分，界面需要对返回数据的一个中间处理以及格式化（Json） 放在页面效果一个中，第二是最终显示
 * 放到界面实现的一个接口中
 * 
 * 4.当请求开始后需要给用户一个提示 例如： a.提示可能是界面控件的一个禁用 b.弹出一个dialog，从而阻塞用户的其它界面操作
 */
public abstract class BaseApiViewProcessor implements IApiViewProcessor {

	protected static final String ERRORS = "errors";

	protected static final String ERROR = "error";

	/**
	 * Defaults to an empty array, so the disable and enable loops do nothing until controls are
	 * set.
	 */
	private View[] controlViews = new View[0];

	private Context context;

	private TextView titleView;

	private View indicator;

	public BaseApiViewProcessor(Context context) {
		super();
		this.context = context;
	}

	protected void setControlViews(View... controlViews) {
		this.controlViews = controlViews;
	}

	protected void setIndicator(View indicator) {
		this.indicator = indicator;
	}

	protected void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	/**
	 * A 401 body goes to notAuth without being parsed. Any other body must be a JSON object, or
	 * the JSONException escapes before error and the toast run. Otherwise the subclass's error
	 * runs first, then the message is shown.
	 */
	public void doError(int view, String value) throws Exception {
		if (view == HttpStatus.SC_UNAUTHORIZED) {
			notAuth(value);
		} else {
			JSONObject json = new JSONObject(value);
			error(view, json);

			showMessageDialog(getErrorMessage(json));
		}

	}

	/**
	 * Expects a body like {"errors":{"name":["Required"]}}, which yields "Required". Each key
	 * overwrites the message with its first entry, so with several keys the last one iterated
	 * wins. A missing or null errors value, or a JSON failure before any match, leaves the default
	 * text.
	 */
	public static String getErrorMessage(JSONObject json) {
		String message = "应用程序内部错误";

		if (json.has(ERRORS) && !json.isNull(ERRORS)) {
			JSONObject errors;
			try {
				errors = json.getJSONObject(ERRORS);
				Iterator<String> it = errors.keys();
				while (it.hasNext()) {
					String key = it.next();
					JSONArray errArrarys = errors.getJSONArray(key);
					message = errArrarys.getString(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	public void serverError() {
		showMessageDialog("服务器异常");
	}

	public void localError() {
		showMessageDialog("应用程序内部错误");
	}

	@Override
	public void showMessageDialog(String message) {
		// Shown as a short Toast, not a dialog, and skipped when no context was given.
		if (context != null)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void connectError(int view, String value) throws Exception {
		// With a title view, the failure text is shown there and error(0, null) lets the subclass
		// tidy up, with any exception it throws swallowed. Without a title view, a toast is shown
		// instead.
		if (this.titleView != null) {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText("网络连接失败");
			try {
				// 一些列的操作，例如关闭load图标等等
				// 但是不执行doSuccess（）或者doError()时的延迟活动
				error(0, null);
			} catch (Exception e) {

			}
		} else {
			showMessageDialog("网络连接失败");
		}
	}

	@Override
	public void notAuth(String value) {
		// The shared flag is cleared before logout, so several 401 responses in a row prompt and
		// call Helper.logout only once.
		if (AlrorexIndicate.getInstance().isNeedBakeToTop()) {
			showMessageDialog("请重新登录或注册");
			AlrorexIndicate.getInstance().setNeedBakeToTop(false);
			Helper.logout(context);
		}
	}

	// 一些列的操作，例如关闭load图标等等
	public abstract void error(int view, JSONObject json) throws Exception;

	@Override
	public void beginToReceive() {
		// Null entries are skipped, and both clickable and enabled are cleared so the view ignores
		// taps either way.
		for (View view : controlViews) {
			if (view != null) {
				view.setClickable(false);
				view.setEnabled(false);
			}
		}
	}

	@Override
	public void endToReceive() {
		if (this.indicator != null)
			this.indicator.setVisibility(View.INVISIBLE);
		// Re-enabling is handed to AfterEndAsync rather than done here at once.
		if (controlViews != null && controlViews.length > 0) {
			AsyncTask<View, Void, View[]> asyncTask = new AfterEndAsync();
			asyncTask.execute(controlViews);
		}
	}

	/**
	 * Sleeps one second on a background thread, then re-enables the views in onPostExecute on the
	 * UI thread. The controls therefore stay disabled for about a second after the response ends.
	 */
	class AfterEndAsync extends AsyncTask<View, Void, View[]> {

		@Override
		protected View[] doInBackground(View... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return params;
		}

		@Override
		protected void onPostExecute(View[] result) {
			for (View view : result) {
				if (view != null) {
					view.setClickable(true);
					view.setEnabled(true);
				}
			}
		}

	}

	public Context getContext() {
		return context;
	}
}
