package info.ralrovan.personalsocialreport.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.ralrovan.personalsocialreport.HWNative;
import info.ralrovan.personalsocialreport.PersonalSocialReportEngine;
import info.ralrovan.personalsocialreport.PersonalSocialReportListener;
import info.ralrovan.personalsocialreport.R;
import info.ralrovan.personalsocialreport.other.BeanRequest;
import info.ralrovan.personalsocialreport.other.BottomPopupWindow;
import info.ralrovan.personalsocialreport.other.CityListCallback;
import info.ralrovan.personalsocialreport.other.CitySelectClickListener;
import info.ralrovan.personalsocialreport.other.CitySelectListener;
import info.ralrovan.personalsocialreport.other.Components;
import info.ralrovan.personalsocialreport.other.ConfigCallback2;
import info.ralrovan.personalsocialreport.other.CopyClickListener;
import info.ralrovan.personalsocialreport.other.FinishClickListener;
import info.ralrovan.personalsocialreport.other.InitLoginUrlListener;
import info.ralrovan.personalsocialreport.other.LoginListsCallback;
import info.ralrovan.personalsocialreport.other.LoginWebViewListener;
import info.ralrovan.personalsocialreport.other.NoConfigCallback;
import info.ralrovan.personalsocialreport.other.PickerDismissListener;
import info.ralrovan.personalsocialreport.other.PickerOpenClickListener;
import info.ralrovan.personalsocialreport.other.PickerShowClickListener;
import info.ralrovan.personalsocialreport.other.ProvinceSelectListener;
import info.ralrovan.personalsocialreport.other.QueryClickListener;
import info.ralrovan.personalsocialreport.other.ReportApi;
import info.ralrovan.personalsocialreport.other.ReportRequest;
import info.ralrovan.personalsocialreport.other.ResultType;
import info.ralrovan.personalsocialreport.other.SocialReportCallback;
import info.ralrovan.personalsocialreport.other.SocialWebViewListener;
import info.ralrovan.personalsocialreport.other.UploadLoginCallback;
import info.ralrovan.personalsocialreport.other.WebsiteClickListener;
import info.ralrovan.personalsocialreport.utils.LOG;
import info.ralrovan.personalsocialreport.utils.PhoneTools;
import info.ralrovan.personalsocialreport.utils.Tools;
import info.ralrovan.personalsocialreport.utils.ViewTools;
import info.ralrovan.personalsocialreport.webview.WebViewRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's query screen: pick a province and city, fill in the city's login form, log in to the
 * city's social-security site through WebViewRequestHelper, fetch the pages and upload them. On
 * leaving it hands the outcome to the engine's listener: 1000 with the report, the stored failure
 * code, or 1006 when the user left without a result.
 */
public class MainActivity extends Activity {

	private static final String ACCOUNT_PREFS = "kc_psr_account";

	public List provinceList = new ArrayList();

	private ProgressDialog progressDialog;
	private BottomPopupWindow cityPopup;
	private View maskView;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private TextView cityText;
	private LinearLayout formLayout;
	private TextView socialUrlView;
	private TextView socialMessageView;
	private Button submitButton;

	private String provinceName = "";
	private String cityName = "";
	private String cityCode = "";
	private boolean hasForms = false;
	// form name -> input, in form order (saved account values are matched by position)
	private Map inputFields = new LinkedHashMap();
	private List loginRequests = new ArrayList();
	private List socialRequests = new ArrayList();
	// city code -> saved values of its form, by position
	private Map accountMap = new HashMap();
	private WebView checkCodeWebView;
	private ProgressBar checkCodeProgressBar;
	private String checkCodeExtra = "";
	private WebViewRequestHelper requestHelper;
	private long requestStartTime = 0;

	private ResultType resultType = ResultType.TYPE_CANCEL;
	private int resultCode = PersonalSocialReportListener.ERROR_CANCEL;
	private String resultJson = "";
	private boolean resultNotified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_psr_activity_main);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.kc_psr_wait));
		progressDialog.setCanceledOnTouchOutside(false);

		View menu = LayoutInflater.from(this).inflate(R.layout.kc_psr_bottom_menu, null);
		provinceWheel = (WheelView) menu.findViewById(R.id.kc_psr_wheel_province);
		cityWheel = (WheelView) menu.findViewById(R.id.kc_psr_wheel_city);
		provinceWheel.addSelectionListener(new ProvinceSelectListener(this));
		cityWheel.addSelectionListener(new CitySelectListener(this));
		menu.findViewById(R.id.kc_psr_btn_ok).setOnClickListener(new QueryClickListener(this));
		cityPopup = new BottomPopupWindow(this);
		cityPopup.setContentView(menu);
		cityPopup.setOnDismissListener(new PickerDismissListener(this));

		maskView = findViewById(R.id.kc_psr_view_bg);
		maskView.setOnClickListener(new PickerOpenClickListener(this));
		findViewById(R.id.kc_psr_back).setOnClickListener(new FinishClickListener(this));
		cityText = (TextView) findViewById(R.id.kc_psr_edit_select_city);
		cityText.setOnClickListener(new PickerShowClickListener(this));
		findViewById(R.id.kc_psr_content_layout).setOnClickListener(new CitySelectClickListener(this));
		formLayout = (LinearLayout) findViewById(R.id.kc_psr_login_layout);
		socialMessageView = (TextView) findViewById(R.id.kc_psr_social_message);
		socialUrlView = (TextView) findViewById(R.id.kc_psr_txt_regist);
		findViewById(R.id.kc_psr_btn_copy_url).setOnClickListener(new CopyClickListener(this));
		findViewById(R.id.kc_psr_bottom_icon).setOnClickListener(new WebsiteClickListener(this));
		submitButton = (Button) findViewById(R.id.kc_psr_btn_getInfo);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		loadAccounts();
		progressDialog.show();
		ReportApi.getInstance().fetchBaseConfig(this, new CityListCallback(this));
	}

	@Override
	public void onBackPressed() {
		handleBackClick(this);
	}

	@Override
	public void finish() {
		notifyResult();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (cityPopup != null && cityPopup.isShowing()) {
			cityPopup.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/** Hands the outcome to the engine's listener, once per attempt. */
	public void notifyResult() {
		if (resultNotified) {
			return;
		}
		resultNotified = true;
		PersonalSocialReportListener listener = PersonalSocialReportEngine.getInstance().getListener();
		if (resultType == ResultType.TYPE_SUCCEED) {
			listener.onResult(PersonalSocialReportListener.ERROR_SUCCEED, resultJson);
		} else if (resultType == ResultType.TYPE_FAILED) {
			listener.onResult(resultCode, "");
		} else {
			listener.onResult(PersonalSocialReportListener.ERROR_CANCEL, "");
		}
	}

	/**
	 * Drops the running WebView job (after a failure its WebView is gone) and loads fresh request
	 * lists for the city, so the user can try again.
	 */
	public void stopRequest() {
		if (requestHelper == null) {
			return;
		}
		requestHelper = null;
		ReportApi.getInstance().fetchConfig(this, cityCode, new LoginListsCallback(this));
	}

	private void submit() {
		HashMap params = new HashMap();
		List values = new ArrayList();
		for (Iterator it = inputFields.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String value = ((EditText) entry.getValue()).getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				ViewTools.showToast(this, getString(R.string.kc_psr_input_null));
				return;
			}
			params.put(entry.getKey(), value);
			values.add("vcode".equals(entry.getKey()) ? "" : value);
		}
		saveAccount(values);
		resultNotified = false;
		if (!hasForms) {
			uploadLoginMsg(params);
			return;
		}
		if (requestHelper == null) {
			return;
		}
		Tools.setFormsParam(params);
		requestStartTime = System.currentTimeMillis();
		progressDialog.show();
		requestHelper.doLoginRequest(loginRequests, new LoginWebViewListener(this));
	}

	/**
	 * A city without a config: its login values go to the vendor (uploadLoginMsg.action), and the
	 * user is told that the city cannot be queried yet.
	 */
	private void uploadLoginMsg(HashMap params) {
		String appKey = Tools.getAppKey();
		String deviceId = PhoneTools.getDeviceID(this);
		String authId = Tools.getAuthID();
		List items = new ArrayList();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			items.add(entry.getKey());
			items.add(entry.getValue());
		}
		String content = "appKey=" + appKey + "&DeviceID=" + deviceId + "&authId=" + authId + "&code=" + cityCode;
		String sign = HWNative.getInstance().signRequest(content);
		String[] base = new String[] { "appKey", appKey, "DeviceID", deviceId, "authId", authId, "code", cityCode,
				"sign", SocialReportCallback.urlEncode(sign) };
		for (int i = 0; i < base.length; i++) {
			items.add(base[i]);
		}
		UploadLoginCallback callback = new UploadLoginCallback(ReportApi.getInstance(), new NoConfigCallback(this), this);
		ReportRequest request = new ReportRequest(callback, (byte[]) null, "uploadLoginMsg.action",
				(String[]) items.toArray(new String[items.size()]));
		Components.getInstance().getDataStore().enqueue(request);
	}

	private void loadAccounts() {
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS, MODE_PRIVATE);
		for (Iterator it = prefs.getAll().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			try {
				JSONArray array = new JSONArray(String.valueOf(entry.getValue()));
				List values = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					values.add(array.optString(i));
				}
				accountMap.put(entry.getKey(), values);
			} catch (JSONException e) {
				LOG.e("MainActivity", "bad saved account " + entry.getKey());
			}
		}
	}

	private void saveAccount(List values) {
		accountMap.put(cityCode, values);
		getSharedPreferences(ACCOUNT_PREFS, MODE_PRIVATE).edit()
				.putString(cityCode, new JSONArray(values).toString()).commit();
	}

	public static ProgressDialog getProgressDialog(MainActivity activity) {
		return activity.progressDialog;
	}

	public static PopupWindow getCityPopup(MainActivity activity) {
		return activity.cityPopup;
	}

	public static View getMaskView(MainActivity activity) {
		return activity.maskView;
	}

	public static WheelView getProvinceWheel(MainActivity activity) {
		return activity.provinceWheel;
	}

	public static WheelView getCityWheel(MainActivity activity) {
		return activity.cityWheel;
	}

	public static void setProvinceName(MainActivity activity, String name) {
		activity.provinceName = name;
	}

	public static void setCityName(MainActivity activity, String name) {
		activity.cityName = name;
	}

	public static String getCityName(MainActivity activity) {
		return activity.cityName;
	}

	public static void setCityCode(MainActivity activity, String code) {
		activity.cityCode = code;
	}

	public static String getCityCode(MainActivity activity) {
		return activity.cityCode;
	}

	/** The city passed the server's check: clears the last city's form and loads this one's. */
	public static void continueQuery(MainActivity activity) {
		activity.cityText.setText(activity.provinceName + " " + activity.cityName);
		activity.formLayout.removeAllViews();
		activity.inputFields.clear();
		activity.loginRequests.clear();
		activity.socialRequests.clear();
		activity.checkCodeWebView = null;
		activity.checkCodeProgressBar = null;
		activity.checkCodeExtra = "";
		activity.requestHelper = null;
		activity.submitButton.setEnabled(false);
		activity.socialUrlView.setText("");
		activity.socialMessageView.setVisibility(View.GONE);
		try {
			CookieManager.getInstance().removeSessionCookies(null);
		} catch (Exception e) {
			LOG.e("MainActivity", "cookies not cleared");
		}
		ReportApi.getInstance().fetchConfig(activity, activity.cityCode, new ConfigCallback2(activity));
	}

	/** With no forms the default form is shown and submitting sends it to the vendor. */
	public static void setHasForms(MainActivity activity, boolean hasForms) {
		activity.hasForms = hasForms;
		if (!hasForms) {
			activity.submitButton.setEnabled(true);
		}
	}

	public static LinearLayout getFormLayout(MainActivity activity) {
		return activity.formLayout;
	}

	public static Map getInputFields(MainActivity activity) {
		return activity.inputFields;
	}

	public static List getLoginRequests(MainActivity activity) {
		return activity.loginRequests;
	}

	public static List getSocialRequests(MainActivity activity) {
		return activity.socialRequests;
	}

	/** Both request lists are loaded: opens the city's login page in a new helper. */
	public static void onRequestsReady(MainActivity activity) {
		activity.submitButton.setEnabled(true);
		activity.requestHelper = new WebViewRequestHelper(activity);
		activity.requestHelper.mCompleteScript = Tools.getStringFormAssets(activity, "kc_psr_completeScript.txt");
		activity.requestHelper.initLoginUrl((BeanRequest) activity.loginRequests.get(0), new InitLoginUrlListener(activity));
	}

	public static TextView getSocialUrlView(MainActivity activity) {
		return activity.socialUrlView;
	}

	public static TextView getSocialMessageView(MainActivity activity) {
		return activity.socialMessageView;
	}

	public static Map getAccountMap(MainActivity activity) {
		return activity.accountMap;
	}

	public static Object getAccountKey(MainActivity activity) {
		return activity.cityCode;
	}

	public static void setCheckCodeWebView(MainActivity activity, WebView webView) {
		activity.checkCodeWebView = webView;
	}

	public static WebView getCheckCodeWebView(MainActivity activity) {
		return activity.checkCodeWebView;
	}

	public static void setCheckCodeProgressBar(MainActivity activity, ProgressBar progressBar) {
		activity.checkCodeProgressBar = progressBar;
	}

	public static View getLoadingView(MainActivity activity) {
		return activity.checkCodeProgressBar;
	}

	public static void setCheckCodeExtra(MainActivity activity, String extra) {
		activity.checkCodeExtra = extra;
	}

	/** Loads the check-code image (the vcode form's extra address) into the check-code view. */
	public static void refreshCheckCode(MainActivity activity) {
		if (activity.checkCodeWebView == null || TextUtils.isEmpty(activity.checkCodeExtra)) {
			return;
		}
		String html = "<div style=\"text-align:center\"><img src=\"" + activity.checkCodeExtra
				+ "\" height=\"25\" /></div>";
		activity.checkCodeWebView.loadDataWithBaseURL(activity.checkCodeExtra, html, "text/html", "utf-8", null);
	}

	public static View getSubmitButton(MainActivity activity) {
		return activity.submitButton;
	}

	/** Logged in: fetches the city's pages. */
	public static void onLoginSucceed(MainActivity activity) {
		if (activity.requestHelper != null) {
			activity.requestHelper.doSocialRequest(activity.socialRequests, new SocialWebViewListener(activity));
		}
	}

	public static long getRequestStartTime(MainActivity activity) {
		return activity.requestStartTime;
	}

	public static void setResultType(MainActivity activity, ResultType type) {
		activity.resultType = type;
	}

	public static void setResultCode(MainActivity activity, int code) {
		activity.resultCode = code;
	}

	public static void setResultJson(MainActivity activity, String json) {
		activity.resultJson = json;
	}

	/** Fetching or uploading failed: readies a new attempt. */
	public static void onUploadFailed(MainActivity activity) {
		activity.stopRequest();
	}

	/** Back: closes the city picker if it is open, else leaves the screen. */
	public static void handleBackClick(MainActivity activity) {
		if (activity.cityPopup.isShowing()) {
			activity.cityPopup.dismiss();
		} else {
			activity.finish();
		}
	}
}
