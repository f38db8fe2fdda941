package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import info.ralrovan.personalsocialreport.utils.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Stand-in for the social-report SDK's vendor server (info.ralrovan.personalsocialreport): the
 * actions under /SDKInterface/, each request's query Triple-DES encrypted in "param" and each reply
 * body Triple-DES encrypted (key and signature shared with ShadowHWNative), answering from its
 * state: the province and city list, each city's login form with its login and fetch request
 * scripts, a city closed for queries, and the reports uploaded, kept per ID number. Also serves the
 * cities' social-security sites that the request scripts drive (/psr-site/CODE/...).
 *
 * <p>doVerifyAppKey.action is the vendor's licence check of the SDK's app key: no key is licensed
 * here, so it always refuses (the SDK then reports 1001) and issues no authId. Every later action
 * carries the authId that the check would issue, and is refused (1001, "appKey未授权") unless that
 * authId was issued; only a test's own call of {@link #issueAuthId()} issues one.
 *
 * <p>Start with {@link #start()}: it registers on Host's loopback server and points the SDK at it
 * (Constant.REPORT_ROOT_URL).
 */
public class VendorServer {

	public static final String PREFIX = "/SDKInterface";
	public static final String SITE_PREFIX = "/psr-site";
	/** How long an uploaded report stays current (getSocial answers it without a new query). */
	public static final long REPORT_VALIDITY_MILLIS = 30L * 24 * 60 * 60 * 1000;

	private static VendorServer instance;

	/** A city with its config version, its closure message (empty: open) and its form (null: none). */
	public static final class City {
		public final String code;
		public final String name;
		public final String province;
		public final long configTimestamp;
		public String expMsg = "";
		public final JSONArray forms;
		public final boolean vcode;
		/** The check code the site's image showed last. */
		public volatile String lastVcode = "";

		City(String province, String name, String code, long configTimestamp, JSONArray forms, boolean vcode) {
			this.province = province;
			this.name = name;
			this.code = code;
			this.configTimestamp = configTimestamp;
			this.forms = forms;
			this.vcode = vcode;
		}
	}

	private final String base;
	private final Map<String, City> cities = new LinkedHashMap<String, City>();
	/** ID number -> the last report uploaded for it. */
	public final Map<String, JSONObject> reports = new LinkedHashMap<String, JSONObject>();
	/** uploadErrorMsg.action calls: their fields and body text. */
	public final List<JSONObject> errorReports = new ArrayList<JSONObject>();
	/** uploadLoginMsg.action calls (cities without a config): their fields. */
	public final List<JSONObject> loginMessages = new ArrayList<JSONObject>();
	/** Actions received, oldest first. */
	public final List<String> actions = new ArrayList<String>();
	/** The authIds issued (by tests only: the licence check issues none). */
	private final Set<String> authIds = new HashSet<String>();

	VendorServer(String base) {
		this.base = base;
		addCity("广东省", "深圳市", "440300", 1700000000000L, true, true);
		addCity("广东省", "广州市", "440100", 1700000050000L, false, false);
		addCity("北京市", "北京市", "110100", 1700000100000L, true, false);
		addCity("海南省", "三亚市", "460200", 1700000200000L, true, false).expMsg = "三亚市社保网站系统维护中，暂停查询";
	}

	private City addCity(String province, String name, String code, long configTimestamp, boolean hasForm,
			boolean vcode) {
		JSONArray forms = null;
		if (hasForm) {
			forms = new JSONArray();
			forms.add(form("idcard", "身份证号", ""));
			forms.add(form("password", "查询密码", ""));
			if (vcode) {
				forms.add(form("vcode", "验证码", site(code) + "/vcode.png"));
			}
		}
		City city = new City(province, name, code, configTimestamp, forms, vcode);
		cities.put(code, city);
		return city;
	}

	private static JSONObject form(String name, String desc, String extra) {
		JSONObject f = new JSONObject(true);
		f.put("name", name);
		f.put("desc", desc);
		f.put("extra", extra);
		return f;
	}

	private String site(String code) {
		return base + SITE_PREFIX + "/" + code;
	}

	/** Registers the vendor on Host's server (once per JVM) and points the SDK at it. */
	public static synchronized VendorServer start() {
		if (instance == null) {
			StandinServer server = Host.server();
			instance = new VendorServer(server.url(""));
			server.register(PREFIX + "/", StandinServer.handler(instance::sdk));
			server.register(SITE_PREFIX + "/", StandinServer.handler(instance::site));
		}
		Constant.REPORT_ROOT_URL = instance.base;
		return instance;
	}

	public City city(String code) {
		return cities.get(code);
	}

	/** Issues a new authId, as a passed licence check would; for tests of the steps behind the check. */
	public synchronized String issueAuthId() {
		String authId = UUID.randomUUID().toString();
		authIds.add(authId);
		return authId;
	}

	// ------------------------------------------------------------------ protocol

	private static SecretKey key() throws Exception {
		return SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(ShadowHWNative.DES_KEY.getBytes(StandardCharsets.UTF_8)));
	}

	static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key());
		return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key());
		return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	/** The request's fields: "param" decrypted, split at '&' and '=', each value URL-decoded. */
	private static Map<String, String> fields(StandinServer.Req r) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		String param = r.query.get("param");
		if (param == null || param.isEmpty()) {
			return m;
		}
		for (String pair : decrypt(param).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static String body(StandinServer.Req r) throws IOException {
		byte[] data = r.body();
		if (data.length == 0) {
			return "";
		}
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException notGzip) {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** True when the sign field matches the signature of the named fields, joined as the SDK signs them. */
	private static boolean signed(Map<String, String> f, String... names) throws Exception {
		StringBuilder s = new StringBuilder();
		for (String name : names) {
			if (s.length() > 0) {
				s.append('&');
			}
			s.append(name).append('=').append(f.containsKey(name) ? f.get(name) : "");
		}
		String sign = f.get("sign");
		// the SDK URL-encodes the sign before the query is encoded, so it arrives encoded once
		return sign != null && URLDecoder.decode(sign, "UTF-8").equals(ShadowHWNative.sign(s.toString()));
	}

	private static void reply(StandinServer.Req r, JSONObject reply) throws Exception {
		r.reply(200, "text/plain; charset=utf-8", encrypt(reply.toJSONString()).getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("ErrorCode", 0);
		o.put("data", data);
		return o;
	}

	private static JSONObject error(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("ErrorCode", code);
		o.put("ErrorMsg", msg);
		return o;
	}

	void sdk(StandinServer.Req r) throws Exception {
		String action = r.path.substring(r.path.lastIndexOf('/') + 1);
		Map<String, String> f;
		try {
			f = fields(r);
		} catch (Exception e) {
			reply(r, error(2, "请求无法解密"));
			return;
		}
		boolean issued;
		synchronized (this) {
			actions.add(action);
			issued = authIds.contains(f.get("authId"));
		}
		if (!issued && !"doVerifyAppKey.action".equals(action)) {
			reply(r, error(1001, "appKey未授权"));
			return;
		}
		switch (action) {
		case "doVerifyAppKey.action":
			if (!signed(f, "appName", "appKey", "DeviceID")) {
				reply(r, error(1, "签名错误"));
			} else {
				// the licence check: no app key is licensed by this stand-in
				reply(r, error(1001, "appKey未授权"));
			}
			return;
		case "getBaseConfig.action":
			if (!signed(f, "appKey", "DeviceID", "timestamp", "authId")) {
				reply(r, error(1, "签名错误"));
				return;
			}
			reply(r, ok(baseConfig()));
			return;
		case "getConfig.action":
			if (!signed(f, "appKey", "DeviceID", "authId", "code", "timestamp")) {
				reply(r, error(1, "签名错误"));
				return;
			}
			City city = cities.get(f.get("code"));
			if (city == null) {
				reply(r, error(3, "城市不存在"));
				return;
			}
			reply(r, ok(config(city)));
			return;
		case "getException.action":
			if (!signed(f, "appKey", "DeviceID", "authId", "code")) {
				reply(r, error(1, "签名错误"));
				return;
			}
			City c = cities.get(f.get("code"));
			if (c == null) {
				reply(r, error(3, "城市不存在"));
				return;
			}
			JSONObject exp = new JSONObject(true);
			exp.put("expMsg", c.expMsg);
			reply(r, ok(exp));
			return;
		case "getSocial.action":
			if (!signed(f, "appKey", "DeviceID", "authId", "idCard")) {
				reply(r, error(1, "签名错误"));
				return;
			}
			JSONObject report;
			synchronized (this) {
				report = reports.get(f.get("idCard"));
			}
			if (report == null) {
				// nothing uploaded for this ID number: a stale timestamp sends the user to the query
				report = new JSONObject(true);
				report.put("timeStamp", 0);
			}
			reply(r, ok(report));
			return;
		case "uploadSocial.action":
			if (!signed(f, "appKey", "DeviceID", "authId", "code", "encode", "requestTime")) {
				reply(r, error(1, "签名错误"));
				return;
			}
			uploadSocial(r, f);
			return;
		case "uploadErrorMsg.action":
			if (!signed(f, "appKey", "DeviceID", "authId", "code", "encode", "cellularProviderName", "mcc", "phone",
					"sysVersion", "network", "mnc", "appVersion", "requestName", "errorType")) {
				reply(r, error(1, "签名错误"));
				return;
			}
			JSONObject e = new JSONObject(true);
			e.putAll(f);
			e.put("body", body(r));
			synchronized (this) {
				errorReports.add(e);
			}
			reply(r, ok(resultMsg()));
			return;
		case "uploadLoginMsg.action":
			if (!signed(f, "appKey", "DeviceID", "authId", "code")) {
				reply(r, error(1, "签名错误"));
				return;
			}
			JSONObject m = new JSONObject(true);
			m.putAll(f);
			synchronized (this) {
				loginMessages.add(m);
			}
			reply(r, ok(resultMsg()));
			return;
		default:
			reply(r, error(404, "未知接口 " + action));
		}
	}

	private static JSONObject resultMsg() {
		JSONObject o = new JSONObject(true);
		o.put("resultMsg", "success");
		return o;
	}

	private JSONObject baseConfig() {
		Map<String, JSONArray> byProvince = new LinkedHashMap<String, JSONArray>();
		for (City c : cities.values()) {
			JSONObject city = new JSONObject(true);
			city.put("name", c.name);
			city.put("code", c.code);
			byProvince.computeIfAbsent(c.province, k -> new JSONArray()).add(city);
		}
		JSONArray provinces = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byProvince.entrySet()) {
			JSONObject p = new JSONObject(true);
			p.put("name", e.getKey());
			p.put("citys", e.getValue());
			provinces.add(p);
		}
		JSONObject data = new JSONObject(true);
		data.put("timestamp", 1700000000000L);
		data.put("timeout", 30);
		data.put("province", provinces);
		return data;
	}

	/** A city's config: its form, and the login and fetch steps that drive its site. */
	private JSONObject config(City c) {
		JSONObject data = new JSONObject(true);
		data.put("timestamp", c.configTimestamp);
		data.put("encode", "utf-8");
		if (c.forms == null) {
			// no config for this city yet: the SDK shows its default form
			return data;
		}
		String site = site(c.code);
		data.put("socialUrl", site + "/login.html");
		data.put("socialMessage", "查询密码为社保网站的登录密码");
		data.put("forms", c.forms);

		JSONObject login = request("登录", site + "/login.html", "login.html");
		StringBuilder fill = new StringBuilder();
		for (int i = 0; i < c.forms.size(); i++) {
			String name = c.forms.getJSONObject(i).getString("name");
			fill.append("document.getElementById('").append(name).append("').value='${").append(name).append("}';");
		}
		fill.append("document.forms[0].submit();");
		login.put("script", fill.toString());
		login.put("verifyTag", true);
		JSONObject verify = new JSONObject(true);
		verify.put("endUrl", "home.html");
		verify.put("endTag", "");
		verify.put("delayTime", 500);
		verify.put("include", "退出登录");
		verify.put("exclusive", "密码错误");
		verify.put("script", "");
		// the vcode city reports its login page through the shared script (the asset)
		verify.put("completeScript", c.vcode ? "pageComplete(kcPsrHtml().indexOf('退出登录') >= 0, kcPsrHtml());" : "");
		login.put("verify", verify);
		login.put("alertScript", "alertBack('${msg}');");
		JSONArray loginRequests = new JSONArray();
		loginRequests.add(login);
		data.put("loginRequest", loginRequests);

		JSONArray socialRequests = new JSONArray();
		socialRequests.add(request("基本信息", site + "/info.html", "info.html"));
		socialRequests.add(request("缴费记录", site + "/pay.html", "pay.html"));
		data.put("socialRequest", socialRequests);
		return data;
	}

	private static JSONObject request(String name, String url, String endUrl) {
		JSONObject r = new JSONObject(true);
		r.put("name", name);
		JSONObject start = new JSONObject(true);
		start.put("url", url);
		start.put("endUrl", endUrl);
		start.put("endTag", "");
		start.put("delayTime", 0);
		start.put("completeScript", "");
		r.put("start", start);
		r.put("httpTag", false);
		r.put("verifyTag", false);
		r.put("urlRepete", false);
		r.put("pagination", false);
		r.put("pageType", "html");
		r.put("script", "");
		r.put("alertScript", "");
		return r;
	}

	private static final Pattern FIELD = Pattern.compile("<th[^>]*>([^<]*)</th>\\s*<td[^>]*>([^<]*)</td>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Makes the report from the uploaded pages: each page's header/value cells, the person's ID
	 * number from the form (idcard) or the pages (身份证号), valid for REPORT_VALIDITY_MILLIS.
	 */
	private void uploadSocial(StandinServer.Req r, Map<String, String> f) throws Exception {
		JSONObject upload;
		try {
			upload = JSON.parseObject(body(r));
		} catch (RuntimeException e) {
			upload = null;
		}
		JSONArray pages = upload == null ? null : upload.getJSONArray("data");
		if (pages == null || pages.isEmpty()) {
			reply(r, error(4, "没有社保数据"));
			return;
		}
		City city = cities.get(f.get("code"));
		JSONArray outPages = new JSONArray();
		Map<String, String> all = new LinkedHashMap<String, String>();
		for (int i = 0; i < pages.size(); i++) {
			JSONObject page = pages.getJSONObject(i);
			String html = page.getString("html");
			JSONObject fieldsOfPage = new JSONObject(true);
			if (html != null) {
				Matcher m = FIELD.matcher(html);
				while (m.find()) {
					fieldsOfPage.put(m.group(1).trim(), m.group(2).trim());
					all.put(m.group(1).trim(), m.group(2).trim());
				}
			}
			JSONObject out = new JSONObject(true);
			out.put("name", page.getString("name"));
			out.put("status", page.getBoolean("status"));
			out.put("fields", fieldsOfPage);
			outPages.add(out);
		}
		String idCard = f.get("idcard");
		if (idCard == null || idCard.isEmpty()) {
			idCard = all.get("身份证号");
		}
		if (idCard == null || idCard.isEmpty()) {
			reply(r, error(5, "无法确定身份证号"));
			return;
		}
		long now = System.currentTimeMillis();
		JSONObject report = new JSONObject(true);
		report.put("idCard", idCard);
		report.put("name", all.containsKey("姓名") ? all.get("姓名") : "");
		report.put("cityCode", f.get("code"));
		report.put("cityName", city == null ? "" : city.name);
		report.put("pages", outPages);
		report.put("requestTime", f.get("requestTime"));
		report.put("uploadTime", now);
		report.put("timeStamp", now + REPORT_VALIDITY_MILLIS);
		synchronized (this) {
			reports.put(idCard, report);
		}
		reply(r, ok(report));
	}

	// ------------------------------------------------------------------ the cities' sites

	/** Login page, check-code image, logged-in page and two data pages of a city's site. */
	private void site(StandinServer.Req r) throws Exception {
		String[] parts = r.path.substring(SITE_PREFIX.length() + 1).split("/");
		City c = parts.length == 2 ? cities.get(parts[0]) : null;
		if (c == null || c.forms == null) {
			return;
		}
		String page = parts[1];
		String head = "<html><head><meta charset=\"utf-8\"><title>" + c.name + "社保查询</title></head><body>";
		String account = r.query.containsKey("idcard") ? r.query.get("idcard") : "";
		switch (page) {
		case "login.html": {
			StringBuilder h = new StringBuilder(head).append("<form action=\"home.html\" method=\"get\">");
			for (int i = 0; i < c.forms.size(); i++) {
				JSONObject form = c.forms.getJSONObject(i);
				h.append("<p>").append(form.getString("desc")).append(" <input id=\"").append(form.getString("name"))
						.append("\" name=\"").append(form.getString("name")).append("\"></p>");
			}
			h.append("<input type=\"submit\" value=\"登录\"></form></body></html>");
			r.html(200, h.toString());
			return;
		}
		case "vcode.png":
			r.reply(200, "image/png", vcodeImage(c));
			return;
		case "home.html": {
			boolean filled = !account.isEmpty() && r.query.containsKey("password") && !r.query.get("password").isEmpty();
			if (c.vcode && !c.lastVcode.equals(r.query.get("vcode"))) {
				r.html(200, head + "<p>验证码错误，请重新登录</p></body></html>");
				return;
			}
			r.ex.getResponseHeaders().add("Set-Cookie", "psr_account=" + account + "; Path=" + SITE_PREFIX);
			r.html(200, head + (filled ? "<p>欢迎，" + account + "</p><a href=\"login.html\">退出登录</a>"
					: "<p>密码错误，请重新登录</p>") + "</body></html>");
			return;
		}
		case "info.html": {
			String id = cookie(r, "psr_account");
			r.html(200, head + "<table><tr><th>姓名</th><td>参保人</td></tr><tr><th>身份证号</th><td>" + id
					+ "</td></tr><tr><th>参保城市</th><td>" + c.name + "</td></tr><tr><th>参保状态</th><td>正常参保</td></tr></table></body></html>");
			return;
		}
		case "pay.html":
			r.html(200, head + "<table><tr><th>缴费月数</th><td>36</td></tr><tr><th>缴费基数</th><td>5000</td></tr></table></body></html>");
			return;
		default:
		}
	}

	/** A new four-digit check code drawn as a small PNG; the site remembers it for the login. */
	private static byte[] vcodeImage(City c) throws IOException {
		String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
		c.lastVcode = code;
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 24,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 60, 24);
		g.setColor(java.awt.Color.BLACK);
		g.drawString(code, 8, 17);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String cookie(StandinServer.Req r, String name) {
		for (String part : r.header("Cookie").split(";")) {
			String p = part.trim();
			if (p.startsWith(name + "=")) {
				return p.substring(name.length() + 1);
			}
		}
		return "";
	}
}
