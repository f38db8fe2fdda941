package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import standin.LendingState.User;
import standin.StandinServer.Req;

/**
 * Stand-in for the WeDefend anti-fraud service's two servers (not available here): the applogs
 * server (event and phone-book reports of the app's WeDefendReporter) and the tools server
 * (third-party authorisation states, social-security report, Alipay/Taobao account reports, face
 * check, credit-card check). State lives in {@link LendingState}; accounts are the users' mobiles.
 * Business failures answer 200 with {"ret": non-zero, "msg": …}, as the app reads "ret".
 *
 * <p>Applogs ({@link #APPLOGS_PREFIX}): any POST is recorded in LendingState.applogs (path, body,
 * X-User-Mobile). A report whose path contains "phonebook" or "contact", or whose body holds a
 * "phonebook"/"contacts" array, is a phone-book upload: the account (body "account" or "mobile",
 * else the X-User-Mobile header) gets phonebook authStatus 0 when the list has an entry, else 3.
 *
 * <p>Tools ({@link #TOOLS_PREFIX}, paths tools/…):
 * <ul>
 * <li>GET tools/checkAuth?account&amp;position&amp;name[&amp;city]: {"account", "auth": {item: {needAuth,
 * authStatus, title, desc[, data:{card}]}}} for the six items (needAuth by the user's role, see
 * LendingState.needAuth). Rule: an alipayAuth/taobaoAuth report stays processing (2) at the first
 * query after it and is decided at the next: success (0) when username is non-empty and the
 * password has ≥ 6 characters, else 3.</li>
 * <li>POST tools/personalSocialReport {account, ret, data, cnid, name}: success when ret is 0, data a
 * non-empty object, and name/cnid equal the salariat profile's; else failed (3).</li>
 * <li>POST tools/authInfoReport {account, type alipayAuth|taobaoAuth, username, password}: status 2.</li>
 * <li>POST tools/facedetection and facedetection2 {name, id, photo(base64), account}: "pass" when
 * name and id equal the user's profile and the photo decodes to bytes, else "fail"; kept per user.</li>
 * <li>GET tools/alipay/auth?account: {account, authStatus} of the old alipay item.</li>
 * <li>GET tools/alipay/callback?state=&lt;account&gt;&amp;auth_code: where Alipay's web authorisation
 * (CreditInfoActivity's openauth page, state = the mobile) sends the user back: a non-empty
 * auth_code makes the alipay item 0, else 3; answers a redirect to tools/alipay?ret=0|1, the page
 * WebviewActivity closes on.</li>
 * <li>GET tools/auth/card?card&amp;name&amp;account: a Luhn-valid 16-digit number starting with 4 or 5 and the
 * profile's name start the check (status 2): a micro-deposit of 0.01–0.99 yuan is "made" and put in
 * the outbox (kind card_deposit). GET tools/auth/answer?…&amp;answer: the right amount → 0, else 3.</li>
 * </ul>
 */
public class WeDefendServers {

	public static final String APPLOGS_PREFIX = "/wedefend-applogs";
	public static final String TOOLS_PREFIX = "/wedefend-tools";

	private final LendingState st;

	public WeDefendServers(LendingState state) {
		this.st = state;
	}

	public void register(StandinServer server) {
		server.register(APPLOGS_PREFIX + "/", StandinServer.handler(this::applogs));
		server.register(TOOLS_PREFIX + "/", StandinServer.handler(this::tools));
	}

	private static JSONObject ret(int ret, String msg) {
		JSONObject j = new JSONObject(true);
		j.put("ret", ret);
		j.put("msg", msg);
		return j;
	}

	private void applogs(Req r) throws Exception {
		synchronized (st) {
			if (!"POST".equals(r.method)) {
				JSONObject j = ret(0, "ok");
				j.put("count", st.applogs.size());
				r.json(200, j);
				return;
			}
			JSONObject b = r.json();
			JSONObject rec = new JSONObject(true);
			rec.put("path", r.path.substring(APPLOGS_PREFIX.length()));
			rec.put("mobile", r.header("X-User-Mobile"));
			rec.put("body", b.isEmpty() ? r.text() : b);
			rec.put("received_at", st.nowText());
			st.applogs.add(rec);
			String lower = r.path.toLowerCase();
			JSONArray book = b.get("phonebook") instanceof JSONArray ? b.getJSONArray("phonebook")
					: b.get("contacts") instanceof JSONArray ? b.getJSONArray("contacts") : null;
			if (lower.contains("phonebook") || lower.contains("contact") || book != null) {
				String account = !LendingState.empty(b.get("account")) ? b.getString("account")
						: !LendingState.empty(b.get("mobile")) ? b.getString("mobile") : r.header("X-User-Mobile");
				User u = st.users.get(account);
				if (u == null) {
					r.json(200, ret(1, "unknown account"));
					return;
				}
				int n = book != null ? book.size() : 0;
				u.phonebookCount = n;
				u.auth.put("phonebook", n > 0 ? LendingState.AUTH_SUCCESS : LendingState.AUTH_FAILED);
				JSONObject j = ret(n > 0 ? 0 : 1, n > 0 ? "ok" : "empty phone book");
				j.put("count", n);
				r.json(200, j);
				return;
			}
			r.json(200, ret(0, "ok"));
		}
	}

	private void tools(Req r) throws Exception {
		synchronized (st) {
			String rel = r.path.length() > TOOLS_PREFIX.length() ? r.path.substring(TOOLS_PREFIX.length() + 1) : "";
			JSONObject b = "POST".equals(r.method) ? r.json() : new JSONObject();
			String account = r.query.containsKey("account") ? r.query.get("account")
					: "tools/alipay/callback".equals(rel) ? r.query.get("state") : b.getString("account");
			User u = account == null ? null : st.users.get(account);
			if (!rel.startsWith("tools/")) {
				return;
			}
			if (u == null) {
				r.json(404, ret(1, "unknown account"));
				return;
			}
			if ("GET".equals(r.method) && "tools/checkAuth".equals(rel)) {
				for (JSONObject rep : u.authReports) {
					String type = rep.getString("type");
					if (u.auth.get(type) == LendingState.AUTH_PROCESSING && rep.getBooleanValue("latest")
							&& !rep.getBooleanValue("seen")) {
						rep.put("seen", true);
					} else if (u.auth.get(type) == LendingState.AUTH_PROCESSING && rep.getBooleanValue("latest")) {
						boolean ok = !LendingState.empty(rep.get("username")) && rep.getString("password") != null
								&& rep.getString("password").length() >= 6;
						u.auth.put(type, ok ? LendingState.AUTH_SUCCESS : LendingState.AUTH_FAILED);
					}
				}
				JSONObject j = st.authJson(u);
				if (r.query.containsKey("city")) {
					j.put("city", r.query.get("city"));
				}
				r.json(200, j);
			} else if ("POST".equals(r.method) && "tools/personalSocialReport".equals(rel)) {
				JSONObject p = u.salariatProfile;
				Object data = b.get("data");
				boolean ok = b.getIntValue("ret") == 0 && data instanceof JSONObject && !((JSONObject) data).isEmpty()
						&& p != null && p.getString("name").equals(b.getString("name")) && p.getString("cnid").equalsIgnoreCase(String.valueOf(b.get("cnid")));
				u.socialReport = b;
				u.auth.put("personalSocialReport", ok ? LendingState.AUTH_SUCCESS : LendingState.AUTH_FAILED);
				r.json(200, ok ? ret(0, "ok") : ret(1, "社保报告与本人资料不符或内容为空"));
			} else if ("POST".equals(r.method) && "tools/authInfoReport".equals(rel)) {
				String type = b.getString("type");
				if (!"alipayAuth".equals(type) && !"taobaoAuth".equals(type)) {
					r.json(200, ret(1, "unknown type"));
					return;
				}
				for (JSONObject rep : u.authReports) {
					if (type.equals(rep.getString("type"))) {
						rep.put("latest", false);
					}
				}
				JSONObject rep = new JSONObject(true);
				rep.putAll(b);
				rep.put("latest", true);
				rep.put("received_at", st.nowText());
				u.authReports.add(rep);
				u.auth.put(type, LendingState.AUTH_PROCESSING);
				r.json(200, ret(0, "ok"));
			} else if ("POST".equals(r.method) && ("tools/facedetection".equals(rel) || "tools/facedetection2".equals(rel))) {
				byte[] photo;
				try {
					photo = Base64.getMimeDecoder().decode(b.getString("photo") == null ? "" : b.getString("photo"));
				} catch (IllegalArgumentException e) {
					photo = new byte[0];
				}
				String id = b.getString("id");
				boolean ok = photo.length > 0 && b.getString("name") != null && id != null
						&& (matches(u.studentProfile, b.getString("name"), id) || matches(u.salariatProfile, b.getString("name"), id));
				JSONObject rec = new JSONObject(true);
				rec.put("name", b.getString("name"));
				rec.put("id", id);
				rec.put("photo_bytes", photo.length);
				rec.put("result", ok ? "pass" : "fail");
				rec.put("checked_at", st.nowText());
				u.faceChecks.add(rec);
				JSONObject j = ret(ok ? 0 : 1, ok ? "人脸识别通过" : "人脸识别未通过");
				j.put("result", rec.getString("result"));
				r.json(200, j);
			} else if ("GET".equals(r.method) && "tools/alipay/auth".equals(rel)) {
				JSONObject j = ret(0, "ok");
				j.put("account", u.mobile);
				j.put("authStatus", u.auth.get("alipay"));
				r.json(200, j);
			} else if ("GET".equals(r.method) && "tools/alipay/callback".equals(rel)) {
				boolean ok = !LendingState.empty(r.query.get("auth_code"));
				u.auth.put("alipay", ok ? LendingState.AUTH_SUCCESS : LendingState.AUTH_FAILED);
				r.redirect(Host.wedefendToolsServer() + "tools/alipay?ret=" + (ok ? 0 : 1));
			} else if ("GET".equals(r.method) && "tools/auth/card".equals(rel)) {
				String card = r.query.getOrDefault("card", "");
				String name = r.query.get("name");
				if (!(LendingState.luhn(card) && card.length() == 16 && (card.startsWith("4") || card.startsWith("5")))) {
					r.json(200, ret(1, "请输入正确的信用卡号"));
				} else if (name == null || !name.equals(st.name(u))) {
					r.json(200, ret(1, "持卡人须为本人"));
				} else {
					JSONObject c = new JSONObject(true);
					c.put("card", card);
					c.put("deposit", String.format("%.2f", (1 + new java.security.SecureRandom().nextInt(99)) / 100.0));
					u.creditCardAuth = c;
					u.auth.put("creditcard", LendingState.AUTH_PROCESSING);
					st.sms(u.mobile, "card_deposit", c.getString("deposit"));
					r.json(200, ret(0, "已向该卡打款，请查询到账金额"));
				}
			} else if ("GET".equals(r.method) && "tools/auth/answer".equals(rel)) {
				JSONObject c = u.creditCardAuth;
				String answer = r.query.getOrDefault("answer", "");
				if (c == null || !c.getString("card").equals(r.query.get("card"))) {
					r.json(200, ret(1, "请先提交信用卡"));
					return;
				}
				boolean ok;
				try {
					ok = Math.abs(Double.parseDouble(answer) - Double.parseDouble(c.getString("deposit"))) < 0.005;
				} catch (NumberFormatException e) {
					ok = false;
				}
				u.auth.put("creditcard", ok ? LendingState.AUTH_SUCCESS : LendingState.AUTH_FAILED);
				r.json(200, ok ? ret(0, "信用卡认证成功") : ret(1, "金额不正确"));
			}
		}
	}

	private static boolean matches(JSONObject profile, String name, String id) {
		return profile != null && name.equals(profile.getString("name")) && id.equalsIgnoreCase(profile.getString("cnid"));
	}
}
