package info.ralrovan.personalsocialreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.activity.CreditInfoActivity;
import info.ralrovan.personalsocialreport.other.ReportStarter;
import info.ralrovan.personalsocialreport.ui.MainActivity;
import info.ralrovan.personalsocialreport.ui.WheelView;
import info.ralrovan.personalsocialreport.utils.SharedPreferencesHelper;
import info.ralrovan.personalsocialreport.utils.Tools;
import standin.Host;
import standin.VendorServer;

/**
 * The social-security report SDK: its licence check refuses the app key; behind that check its screen
 * (city wheel, the city's form, login and fetch through the WebView, upload), its cached reports and
 * its headless API. The WebView runs no script: the test loads each page the helper opens, tells its
 * client, and answers its capture scripts through the JS bridge objects.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialReportTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private Application app;
	private VendorServer vendor;
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	private String cookie = "";

	@Before
	public void setUp() {
		app = TestHost.pointApp();
		vendor = VendorServer.start();
		Tools.setAuthID(""); // no licence: the check issues no authId
	}

	/** The SDK carries an authId that the vendor stand-in issued to this test, as a passed licence check would give it. */
	private void behindTheCheck() {
		Tools.setAuthID(vendor.issueAuthId());
	}

	private PersonalSocialReportListener recorder() {
		return (code, json) -> results.add(code + "|" + json);
	}

	/** The app's request, as CreditInfoActivity makes it: the licence check refuses, so only its 1001 comes back. */
	private void requestRefused(String idCard) {
		PersonalSocialReportEngine.getInstance().getPersonalSocialReport(app, idCard, recorder());
		TestHost.waitFor("the engine's answer", () -> !results.isEmpty());
		assertEquals("[1001|]", results.toString());
		results.clear();
	}

	@Test
	public void refusedAppKeyEndsTheRequestWith1001AndTheCreditRowIsEnabledAgain() throws Exception {
		int before = vendor.actions.size();
		int errors = vendor.errorReports.size();
		requestRefused("110101199003077777");
		// the SDK reports the refusal to its vendor, which takes nothing without an issued authId; no report query
		TestHost.waitFor("the SDK's error report", () -> {
			synchronized (vendor) {
				return vendor.actions.subList(before, vendor.actions.size()).contains("uploadErrorMsg.action");
			}
		});
		synchronized (vendor) {
			assertFalse(vendor.actions.subList(before, vendor.actions.size()).contains("getSocial.action"));
			assertEquals(errors, vendor.errorReports.size());
		}

		String mobile = TestHost.signIn(2);
		JSONObject profile = new JSONObject();
		profile.put("name", "王工");
		profile.put("cnid", "110101199003077777");
		synchronized (Host.state()) {
			TestHost.user(mobile).salariatProfile = profile;
		}
		CreditInfoActivity credit = Robolectric.buildActivity(CreditInfoActivity.class).setup().get();
		final ListView list = (ListView) credit.findViewById(co.alrorex.uledai.R.id.listView_credit_info);
		TestHost.waitFor("the authorisation list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		final View row = list.getAdapter().getView(2, null, list);
		list.performItemClick(row, 2, 2);
		assertFalse(row.isEnabled());
		TestHost.waitFor("the row enabled again", row::isEnabled);
		assertNull(shadowOf(credit).getNextStartedActivity());
	}

	@Test
	public void wheelPicksProvinceAndCityAndTheCitysFormLoads() {
		behindTheCheck();
		MainActivity activity = open();
		WheelView province = MainActivity.getProvinceWheel(activity);
		WheelView city = MainActivity.getCityWheel(activity);
		activity.findViewById(R.id.kc_psr_edit_select_city).performClick();
		assertTrue(MainActivity.getCityPopup(activity).isShowing());
		assertEquals(View.VISIBLE, MainActivity.getMaskView(activity).getVisibility());
		assertEquals("深圳市", MainActivity.getCityName(activity));

		drag(city, -45);
		assertEquals("广州市/440100", MainActivity.getCityName(activity) + "/" + MainActivity.getCityCode(activity));
		drag(province, -45);
		assertEquals("北京市/110100", MainActivity.getCityName(activity) + "/" + MainActivity.getCityCode(activity));
		assertEquals(1, WheelView.getAdapter(city).getItemCount());
		assertEquals(1, SharedPreferencesHelper.getProvinceIndex(activity));
		assertEquals(0, SharedPreferencesHelper.getCityIndex(activity));

		MainActivity.getCityPopup(activity).getContentView().findViewById(R.id.kc_psr_btn_ok).performClick();
		assertFalse(MainActivity.getCityPopup(activity).isShowing());
		assertEquals(View.GONE, MainActivity.getMaskView(activity).getVisibility());
		TestHost.waitFor("the city's form", () -> helper(activity) != null);
		assertEquals("身份证号|查询密码", rows(activity));
		assertEquals("北京市 北京市", ((TextView) activity.findViewById(R.id.kc_psr_edit_select_city)).getText().toString());
		assertEquals("备注：查询密码为社保网站的登录密码", MainActivity.getSocialMessageView(activity).getText().toString());
		assertTrue(MainActivity.getSocialUrlView(activity).getText().toString().endsWith("/psr-site/110100/login.html"));
		assertTrue(MainActivity.getSubmitButton(activity).isEnabled());
		assertEquals(MainActivity.getSocialUrlView(activity).getText().toString(), shadowOf(webView(helper(activity))).getLastLoadedUrl());
	}

	@Test
	public void cityWithoutAFormGetsTheDefaultRowsAndItsValuesGoToTheVendor() {
		behindTheCheck();
		SharedPreferencesHelper.saveCityIndex(app, 1);
		MainActivity activity = open();
		assertEquals("广州市", MainActivity.getCityName(activity));
		MainActivity.getCityPopup(activity).getContentView().findViewById(R.id.kc_psr_btn_ok).performClick();
		TestHost.waitFor("the default form", () -> MainActivity.getInputFields(activity).size() == 4);
		assertEquals("身份证|姓名|社保账号|社保登陆密码", rows(activity));
		assertFalse(MainActivity.getProgressDialog(activity).isShowing());

		String[] values = { "440101199202020000", "张三", "gz001", "pw" };
		for (int i = 0; i < 4; i++) {
			((EditText) MainActivity.getInputFields(activity).values().toArray()[i]).setText(values[i]);
		}
		int before = vendor.loginMessages.size();
		MainActivity.getSubmitButton(activity).performClick();
		TestHost.waitFor("the no-config message", () -> vendor.loginMessages.size() > before && !dialogText().isEmpty());
		JSONObject sent = vendor.loginMessages.get(before);
		assertEquals("440100|440101199202020000|张三|gz001", sent.getString("code") + "|" + sent.getString("idcard") + "|"
				+ sent.getString("name") + "|" + sent.getString("account"));
		assertEquals(activity.getString(R.string.kc_psr_no_config), dialogText());
	}

	@Test
	public void closedCityShowsTheVendorsMessageAndLeavingReports1002() {
		requestRefused("");
		behindTheCheck();
		SharedPreferencesHelper.saveProvinceIndex(app, 2);
		MainActivity activity = open();
		MainActivity.getCityPopup(activity).getContentView().findViewById(R.id.kc_psr_btn_ok).performClick();
		TestHost.waitFor("the vendor's message", () -> !dialogText().isEmpty());
		assertEquals("三亚市社保网站系统维护中，暂停查询", dialogText());
		assertEquals(0, MainActivity.getInputFields(activity).size());
		activity.findViewById(R.id.kc_psr_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("[1002|]", results.toString());
	}

	/** The check-code city (the first of the list) picked and its login page open; returns the site's address. */
	private String openCheckCodeCity(MainActivity activity) throws Exception {
		MainActivity.getCityPopup(activity).getContentView().findViewById(R.id.kc_psr_btn_ok).performClick();
		TestHost.waitFor("the city's form", () -> helper(activity) != null);
		assertEquals("身份证号|查询密码|验证码", rows(activity));
		WebView view = webView(helper(activity));
		String site = shadowOf(view).getLastLoadedUrl().replace("login.html", "");
		// the login page opens: the check-code image is shown, and the site draws its code
		load(view, site + "login.html");
		TestHost.advance(2000);
		assertFalse(MainActivity.getProgressDialog(activity).isShowing());
		assertTrue(shadowOf(MainActivity.getCheckCodeWebView(activity)).getLastLoadDataWithBaseURL().data
				.contains("src=\"" + site + "vcode.png\""));
		fetch(site + "vcode.png");
		return site;
	}

	/**
	 * The form is submitted with the check code given; the login script would submit the site's form, and
	 * the city's verify script (with the shared asset) reports whether the page is logged in.
	 */
	private void logIn(MainActivity activity, String site, String vcode) throws Exception {
		WebView view = webView(helper(activity));
		((EditText) MainActivity.getInputFields(activity).get("idcard")).setText("440301199001011234");
		((EditText) MainActivity.getInputFields(activity).get("password")).setText("pw1");
		((EditText) MainActivity.getInputFields(activity).get("vcode")).setText(vcode);
		MainActivity.getSubmitButton(activity).performClick();
		TestHost.advance(100);
		assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith(
				"javascript:document.getElementById('idcard').value='440301199001011234';"));
		String home = load(view, site + "home.html?idcard=440301199001011234&password=pw1&vcode=" + vcode);
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("function pageComplete("));
		JSONObject param = new JSONObject();
		param.put("result", String.valueOf(home.contains("退出登录")));
		param.put("html", home);
		JSONObject data = new JSONObject();
		data.put("param", param);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"http://localhost:8080/pageComplete.action?data=" + Tools.escape(data.toJSONString())));
	}

	@Test
	public void checkCodeCityLogsInFetchesUploadsAndHandsBack1000() throws Exception {
		requestRefused("");
		behindTheCheck();
		MainActivity activity = open();
		String site = openCheckCodeCity(activity);
		MainActivity.getSubmitButton(activity).performClick();
		assertEquals(activity.getString(R.string.kc_psr_input_null), ShadowToast.getTextOfLatestToast());
		logIn(activity, site, vendor.city("440300").lastVcode);
		TestHost.advance(3100);

		WebView view = webView(helper(activity));
		show(view, "socialObject", load(view, site + "info.html"));
		show(view, "socialObject", load(view, site + "pay.html"));
		TestHost.advance(2000);
		TestHost.waitFor("the upload", () -> !dialogText().isEmpty());
		assertEquals(activity.getString(R.string.kc_psr_upload_succeed), dialogText());
		assertTrue(results.isEmpty());

		ShadowDialog.getLatestDialog().findViewById(R.id.kc_psr_dialog_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("1000|"));
		JSONObject report = JSON.parseObject(results.get(0).substring(5));
		assertEquals("440301199001011234", report.getString("idCard"));
		assertFalse(report.containsKey("timeStamp"));
		assertEquals("正常参保", report.getJSONArray("pages").getJSONObject(0).getJSONObject("fields").getString("参保状态"));
		assertEquals("36", report.getJSONArray("pages").getJSONObject(1).getJSONObject("fields").getString("缴费月数"));
		assertTrue(vendor.reports.containsKey("440301199001011234"));
	}

	@Test
	public void wrongCheckCodeFailsTheLoginReadiesAFreshAttemptAndLeavingReports1006() throws Exception {
		requestRefused("");
		behindTheCheck();
		MainActivity activity = open();
		String site = openCheckCodeCity(activity);
		Object first = helper(activity);
		logIn(activity, site, "0000");
		TestHost.waitFor("the login failure", () -> !dialogText().isEmpty());
		assertEquals(activity.getString(R.string.kc_psr_login_error), dialogText());
		assertTrue(shadowOf(webView(first)).wasDestroyCalled());
		// the city's requests come again and a new WebView opens the login page
		TestHost.waitFor("a fresh attempt", () -> helper(activity) != null && helper(activity) != first);
		assertEquals(site + "login.html", shadowOf(webView(helper(activity))).getLastLoadedUrl());
		activity.onBackPressed();
		assertEquals("[1006|]", results.toString());
	}

	@Test
	public void currentReportAnswersWithoutTheScreenAndThenFromTheLocalTable() {
		PersonalSocialReportEngine engine = PersonalSocialReportEngine.getInstance();
		requestRefused("110101198808080011");
		behindTheCheck();
		android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		JSONObject stored = new JSONObject(true);
		stored.put("idCard", "110101198808080011");
		stored.put("name", "李四");
		stored.put("timeStamp", System.currentTimeMillis() + 86400000L);
		synchronized (vendor) {
			vendor.reports.put("110101198808080011", stored);
		}

		// behind the check: the step after it, as the engine takes it with the user's ID number
		new ReportStarter(engine, "110101198808080011", caller).onResponse(null);
		TestHost.waitFor("the report", () -> !results.isEmpty());
		assertEquals("[1000|{\"idCard\":\"110101198808080011\",\"name\":\"李四\"}]", results.toString());
		int queries;
		synchronized (vendor) {
			queries = Collections.frequency(vendor.actions, "getSocial.action");
		}
		results.clear();
		new ReportStarter(engine, "110101198808080011", caller).onResponse(null);
		TestHost.waitFor("the report", () -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("1000|"));
		synchronized (vendor) {
			assertEquals(queries, Collections.frequency(vendor.actions, "getSocial.action"));
		}
		assertNull(shadowOf(caller).getNextStartedActivity());

		// nothing current for this ID number: the screen opens
		results.clear();
		new ReportStarter(engine, "110101198808080022", caller).onResponse(null);
		TestHost.waitFor("the screen", () -> shadowOf(caller).peekNextStartedActivity() != null);
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(results.isEmpty());
	}

	@Test
	public void headlessApiListsCitiesLoadsTheFormLogsInAndUploads() throws Exception {
		PersonalSocialReportApi api = PersonalSocialReportApi.getInstance();
		api.getAllCity(app, recorder());
		TestHost.waitFor("the refusal", () -> !results.isEmpty());
		assertFalse(results.get(0), results.get(0).startsWith("1000|"));

		results.clear();
		behindTheCheck();
		api.getAllCity(app, recorder());
		TestHost.waitFor("the cities", () -> !results.isEmpty());
		assertTrue(results.get(0), results.get(0).startsWith("1000|"));
		assertEquals(3, JSON.parseArray(results.get(0).substring(5)).size());

		results.clear();
		api.getInputForm(app, "440100", recorder());
		TestHost.waitFor("the form", () -> !results.isEmpty());
		assertEquals("[1003|暂不支持该城市]", results.toString());
		results.clear();
		api.getInputForm(app, "110100", recorder());
		TestHost.waitFor("the form", () -> !results.isEmpty());
		assertEquals(2, JSON.parseArray(results.get(0).substring(5)).size());

		results.clear();
		api.initUrl(app, recorder());
		WebView view = webView(field(api, "mRequestHelper"));
		String site = shadowOf(view).getLastLoadedUrl().replace("login.html", "");
		load(view, site + "login.html");
		TestHost.advance(2000);
		assertEquals("[1000|]", results.toString());

		results.clear();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("idcard", "110101197707070033");
		params.put("password", "pw2");
		api.getSocialReport(app, params, recorder());
		TestHost.advance(100);
		// the plain city's login is judged on the captured page
		show(view, "loginObject", load(view, site + "home.html?idcard=110101197707070033&password=pw2"));
		TestHost.advance(2100);
		show(view, "socialObject", load(view, site + "info.html"));
		show(view, "socialObject", load(view, site + "pay.html"));
		TestHost.advance(2000);
		TestHost.waitFor("the upload", () -> !results.isEmpty());
		assertTrue(results.get(0), results.get(0).startsWith("1000|"));
		assertEquals("110101197707070033", JSON.parseObject(results.get(0).substring(5)).getString("idCard"));
	}

	private static MainActivity open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.waitFor("the province list", () -> WheelView.getAdapter(MainActivity.getProvinceWheel(activity)).getItemCount() == 3);
		return activity;
	}

	/** The form's row labels, in order. */
	private static String rows(MainActivity activity) {
		LinearLayout form = MainActivity.getFormLayout(activity);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < form.getChildCount(); i++) {
			s.append(i > 0 ? "|" : "").append(((TextView) form.getChildAt(i).findViewById(R.id.kc_psr_txt_name)).getText());
		}
		return s.toString();
	}

	/** The message of the SDK's dialog shown last ("" while none). */
	private static String dialogText() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.kc_psr_dialog_message);
		return message == null ? "" : message.getText().toString();
	}

	/** What the WebView would fetch: the page at url, with the site's cookie. */
	private String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", cookie);
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			cookie = set.split(";")[0];
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page loads in the helper's WebView: its client hears it finished; returns the page. */
	private String load(WebView view, String url) throws Exception {
		String html = fetch(url);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		TestHost.advance(1600);
		return html;
	}

	/** The helper's capture script runs: the page's source goes to the named JS bridge object. */
	private static void show(WebView view, String object, String html) throws Exception {
		assertEquals("javascript:window." + object + ".showSource(document.getElementsByTagName('html')[0].innerHTML);",
				shadowOf(view).getLastLoadedUrl());
		Object js = shadowOf(view).getJavascriptInterface(object);
		Method show = js.getClass().getMethod("showSource", String.class);
		show.setAccessible(true);
		show.invoke(js, html);
		TestHost.advance(100);
	}

	private static Object helper(MainActivity activity) {
		return field(activity, "requestHelper");
	}

	private static WebView webView(Object helper) {
		return (WebView) field(helper, "mWebView");
	}

	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger drags the wheel by dy pixels and lifts; the snap animation then runs frame by frame. */
	private static void drag(WheelView wheel, int dy) {
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 5; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 50, 100 + dy * i / 5, 0));
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
		// the looper must not idle here: the animation re-sends each step at once while its clock stands
		for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		assertFalse(WheelView.isScrolling(wheel));
	}
}
