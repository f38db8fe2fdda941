package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.LendingState.Application;
import standin.LendingState.Card;
import standin.LendingState.Channel;
import standin.LendingState.Doc;
import standin.LendingState.Due;
import standin.LendingState.Repayment;
import standin.LendingState.User;
import standin.StandinServer.Part;
import standin.StandinServer.Req;

/**
 * Stand-in for the app's lending back-end (the "rock2Server" base, paths api/v2/… and api/v3/…),
 * which cannot be had here. Registered by Host under {@link #PREFIX}; every reply comes from
 * {@link LendingState}. Errors are {"errors": {field: [message]}} with 4xx, as the app reads them.
 *
 * <p>Session: X-User-Mobile + X-User-Token must name an open session (opened by POST
 * api/v2/sessions), else 401. Without a session: GET api/v2|v3/sessions/{mobile} (send login
 * OTP), POST api/v2/sessions, GET api/v2/config_datas, POST api/v2|v3/client_activities, GET
 * documents/{id}/thumb|original, static/…, pages/…, the bind page.
 *
 * <p>Endpoints: sessions (GET v2/v3 {mobile}, POST, DELETE); v3 user/login_info, user/role_type
 * (PUT); v2 security_code (GET, POST, PATCH, POST verify); v2/v3 client_activities;
 * v2 config_datas?items=&lt;item&gt;_v&lt;version&gt;; v3 profile (GET, PUT); v3 salariat/profile (GET, PUT);
 * v2 educations (GET, POST, PATCH {id}); v2 liaisons (GET, POST, PATCH/DELETE {id}); v2 companies
 * (POST, GET latest, GET/PUT {id}); v2 documents (POST multipart, GET ?style=thumb, GET {id}/thumb
 * and {id}/original); v2 bank_cards (GET [?payCode], POST, DELETE {id}); v3 bank_cards/verify (PUT);
 * v2 isCreditCard/{no}; v3 umpay/payment_channel/{pay_code}; v3 getWldBindCardUrl (POST) and the
 * bind page v3/wld_bind_card/{ticket} (GET form, POST submit → redirect to …/alipay?ret=0);
 * v3 installments; v3 user/infos_and_application_allowed; v2 loan_applications (GET, POST, GET
 * check, PUT contact_time, GET/PATCH {id}, GET send_otp, POST {id}/confirm, GET {id}/loan_agreement,
 * GET installment/{x}); v3 loan_applications/{id}/send_otp (PUT), {id}/otp_confirm (POST),
 * {id}/loan_agreement (GET); v3 alrorex_product; v2 products/{id}; v2 credit_line; v2 loans,
 * loans/{id}; v2 dues[?start_date]; v3 user/general_repay_amount/{id}, user/general_repay/{id} (PUT),
 * user/free_repay_amount/{id} (GET, POST); v2 user/repay_amount, user/repay (POST); v2 account,
 * account/transactions, account/topup, account/withdraw, account/coupons, user/invitees;
 * v3 account/coupons[/{id}], account/coupon/deduction/{id}?coupon_id=; v3 exchange_codes/redeem;
 * v3 promotions; v3 user_messages (?operate=refresh|page), user_messages/unread_count,
 * user_messages/has_read (POST).
 *
 * <p>Fixed rules (server decisions the app cannot show):
 * <ul>
 * <li>Login OTP: 6 random digits per GET sessions/{mobile} (11 digits starting with 1), put in the
 * outbox (kind login_otp; no SMS exists), valid 10 minutes, single use. POST sessions with the
 * right OTP logs in, creating the user on first login (referee_code kept if it is a known mobile).</li>
 * <li>Security code: 6 digits, set once (POST), changed only with the old one (PATCH).</li>
 * <li>Applying is allowed (2xx on infos_and_application_allowed) when the role is chosen and the
 * info is complete; else 406 with what is missing. Complete = role 1: profile (name, cnid,
 * pocket_money, both addresses) + one education; role 2: salariat profile + one company; both:
 * ≥2 contacts with ≥1 of parents/spouse/sibling, documents id_front_proof, id_back_proof,
 * id_handheld_proof. One open application or loan at a time (else 422).</li>
 * <li>Products (data file): per role the amounts, tenors, monthly interest and management-fee
 * rates and credit limit; installment = principal/periods + amount × (rates). check?amount&amp;tenor is
 * eligible when the pair is in the table and the amount fits the unused credit line. A known
 * product_code / alrorex_product_code instead allows amounts up to its available_credit at its
 * default_tenor, at its own rate. POST loan_applications takes an ineligible pair too (the app
 * submits it after showing the reason); approval caps the amount.</li>
 * <li>An application stays "applied" until {@link LendingState#approve}, reject or pushBack is
 * called (Host / a test): approve → aip with amount = applied amount capped by the unused credit
 * line. PATCH on a push_backed application → applied again.</li>
 * <li>Bank cards: created with state "" (not submitted); verify (PUT v3/bank_cards/verify) → pass
 * when the number passes Luhn and its prefix belongs to the chosen bank in the banks table, else fail.</li>
 * <li>Payment channels: 0001 = the user's in-app cards, 0002 = cards bound through the bind page.
 * The withholding agreement (policyState "02") is signed by submitting the bind page (or
 * Host.signChannel); a submitted account number becomes a card verified by the rule above
 * (renew = true).</li>
 * <li>Confirming an aip application: send_otp needs the card to be a pass card of the channel →
 * OTP in the outbox (kind loan_otp). otp_confirm with that OTP and card, signed channel →
 * confirmed and disbursed at once: dues are scheduled monthly from today ("nD" tenors: one period
 * after n days). v2 confirm does the same with the security code instead of an OTP.</li>
 * <li>Repayment (current period, free, v2 repay): checks the security code and a pass card; the
 * coupon is used once, the account balance is used first; the request is kept pending
 * (repaymentState 1) until {@link LendingState#settleRepayments} (Host / a test). A period past its
 * due date with money outstanding is "overdue" (clock shift: LendingState.dayShift).</li>
 * <li>Documents: an upload must be an image whose shorter side has at least {@link #MIN_PHOTO_SIDE}
 * pixels, else 422 (resource); the latest upload per doc_type is kept.</li>
 * <li>Coupons come only from exchange codes (data file); each user redeems a code once.</li>
 * <li>Messages are written by the server on registration, approval/rejection, disbursement and
 * settlement.</li>
 * </ul>
 */
public class LendingBackend {

	public static final String PREFIX = "/jrocket2";
	/** The shortest side, in pixels, of a proof photo the back-end accepts. */
	public static final int MIN_PHOTO_SIDE = 300;

	private final LendingState st;

	public LendingBackend(LendingState state) {
		this.st = state;
	}

	public void register(StandinServer server) {
		server.register(PREFIX + "/", StandinServer.handler(this::handle));
		st.base = server.url(PREFIX);
	}

	// ------------------------------------------------------------------ routing

	private String rel;
	private String[] seg;

	private boolean is(Req r, String method, String pattern) {
		if (!r.method.equals(method)) {
			return false;
		}
		String[] p = pattern.split("/");
		if (p.length != seg.length) {
			return false;
		}
		for (int i = 0; i < p.length; i++) {
			if (!"*".equals(p[i]) && !p[i].equals(seg[i])) {
				return false;
			}
		}
		return true;
	}

	private void handle(Req r) throws Exception {
		synchronized (st) {
			rel = r.path.length() > PREFIX.length() ? r.path.substring(PREFIX.length() + 1) : "";
			seg = rel.split("/");
			if (open(r)) {
				return;
			}
			User u = st.userByToken(r.header("X-User-Mobile"), r.header("X-User-Token"));
			if (u == null) {
				r.error(401, "token", "请重新登录或注册");
				return;
			}
			if (account(r, u) || applicant(r, u) || cards(r, u) || loans(r, u) || repayments(r, u) || content(r, u)) {
				return;
			}
		}
	}

	/** Routes that need no session. */
	private boolean open(Req r) throws Exception {
		if (is(r, "GET", "api/v2/sessions/*") || is(r, "GET", "api/v3/sessions/*")) {
			String mobile = seg[3];
			if (!mobile.matches("1\\d{10}")) {
				r.error(422, "mobile", "手机号码格式不正确");
				return true;
			}
			String code = st.code6();
			st.loginOtps.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000L)});
			st.sms(mobile, "login_otp", code);
			JSONObject j = new JSONObject(true);
			j.put("mobile", mobile);
			j.put("expires_in", 600);
			r.json(200, j);
		} else if (is(r, "POST", "api/v2/sessions")) {
			JSONObject b = r.json();
			String mobile = b.getString("mobile");
			String[] otp = mobile == null ? null : st.loginOtps.get(mobile);
			if (otp == null || !otp[0].equals(b.getString("otp")) || Long.parseLong(otp[1]) < System.currentTimeMillis()) {
				r.error(422, "otp", "验证码错误或已过期");
				return true;
			}
			st.loginOtps.remove(mobile);
			User u = st.users.get(mobile);
			if (u == null) {
				u = st.createUser(mobile, b.getString("origin"), b.getString("referee_code"));
			}
			JSONObject j = new JSONObject(true);
			j.put("X-User-Mobile", mobile);
			j.put("X-User-Token", st.openSession(u));
			r.json(201, j);
		} else if (is(r, "DELETE", "api/v2/sessions")) {
			String token = r.header("X-User-Token");
			if (st.userByToken(r.header("X-User-Mobile"), token) == null) {
				r.error(401, "token", "请重新登录或注册");
			} else {
				st.sessions.remove(token);
				r.json(200, new JSONObject());
			}
		} else if (is(r, "GET", "api/v2/config_datas")) {
			JSONObject out = new JSONObject(true);
			for (String spec : r.query.getOrDefault("items", "").split(",")) {
				int i = spec.toLowerCase().lastIndexOf("_v");
				String item = i < 0 ? spec : spec.substring(0, i);
				String version = i < 0 ? "" : spec.substring(i + 2);
				if (st.data.getJSONObject("config_datas").containsKey(item)) {
					JSONObject reply = st.configReply(item);
					if (!reply.getString("version").equals(version)) {
						out.put(item, reply);
					}
				}
			}
			r.json(200, out);
		} else if (is(r, "POST", "api/v2/client_activities") || is(r, "POST", "api/v3/client_activities")) {
			JSONObject b = r.json();
			b.put("received_at", st.nowText());
			b.put("api", seg[1]);
			b.put("mobile", r.header("X-User-Mobile"));
			st.activities.add(b);
			r.json(201, new JSONObject());
		} else if (is(r, "GET", "api/v2/documents/*/thumb") || is(r, "GET", "api/v2/documents/*/original")) {
			for (User u : st.users.values()) {
				for (Doc d : u.documents.values()) {
					if (String.valueOf(d.id).equals(seg[3])) {
						boolean thumb = "thumb".equals(seg[4]) && d.thumb != null;
						r.reply(200, thumb ? "image/png" : d.contentType, thumb ? d.thumb : d.data);
						return true;
					}
				}
			}
			r.error(404, "document", "没有这个文件");
		} else if (seg.length == 3 && "static".equals(seg[0]) && r.method.equals("GET")) {
			int color = 0xFF8800;
			if ("bank".equals(seg[1])) {
				JSONObject bank = st.bank(Integer.parseInt(seg[2].replace(".png", "")));
				if (bank == null) {
					r.error(404, "logo", "没有这个银行");
					return true;
				}
				color = Integer.parseInt(bank.getString("color"), 16);
			} else {
				color = 0x3388CC + Math.abs(seg[2].hashCode() % 0x40);
			}
			r.reply(200, "image/png", StandinServer.solidPng("bank".equals(seg[1]) ? 48 : 320, "bank".equals(seg[1]) ? 48 : 120, color));
		} else if (seg.length == 2 && "pages".equals(seg[0]) && r.method.equals("GET")) {
			String text = seg[1];
			for (Object o : st.data.getJSONArray("promotions")) {
				for (Object v : ((JSONObject) o).getJSONArray("values")) {
					if (st.url(((JSONObject) v).getString("url")).endsWith("/pages/" + seg[1])) {
						text = ((JSONObject) v).getString("text");
					}
				}
			}
			r.html(200, "<html><head><meta charset='utf-8'></head><body><h3>" + esc(text) + "</h3></body></html>");
		} else if (is(r, "GET", "api/v3/wld_bind_card/*") || is(r, "POST", "api/v3/wld_bind_card/*")) {
			bindPage(r);
		} else if (is(r, "GET", "api/v3/wld_bind_card/done/alipay")) {
			r.html(200, "<html><body>ret=" + esc(r.query.get("ret")) + "</body></html>");
		} else {
			return false;
		}
		return true;
	}

	// ------------------------------------------------------------------ account, identity, security code

	private boolean account(Req r, User u) throws Exception {
		if (is(r, "GET", "api/v3/user/login_info")) {
			JSONObject j = new JSONObject(true);
			j.put("roleType", u.roleType);
			j.put("securityCodeFlag", u.securityCodeHash != null);
			j.put("tokenFlag", true);
			j.put("mobile", u.mobile);
			r.json(200, j);
		} else if (is(r, "PUT", "api/v3/user/role_type")) {
			int role = r.json().getIntValue("roleType");
			if (role != 1 && role != 2) {
				r.error(422, "roleType", "身份类型不正确");
			} else if (u.roleType != 0 && u.roleType != role && !st.applicationsOf(u).isEmpty()) {
				r.error(422, "roleType", "已有借款记录，不能更改身份");
			} else {
				u.roleType = role;
				JSONObject j = new JSONObject(true);
				j.put("roleType", role);
				r.json(200, j);
			}
		} else if (is(r, "GET", "api/v2/security_code")) {
			JSONObject j = new JSONObject(true);
			j.put("exist", u.securityCodeHash != null);
			r.json(200, j);
		} else if (is(r, "POST", "api/v2/security_code")) {
			String code = r.json().getString("security_code");
			if (u.securityCodeHash != null) {
				r.error(422, "security_code", "交易密码已设置");
			} else if (code == null || !code.matches("\\d{6}")) {
				r.error(422, "security_code", "交易密码须为6位数字");
			} else {
				u.securityCodeHash = LendingState.hash(code);
				r.json(201, new JSONObject());
			}
		} else if (is(r, "POST", "api/v2/security_code/verify")) {
			JSONObject j = new JSONObject(true);
			j.put("state", securityOk(u, r.json().getString("security_code")));
			r.json(200, j);
		} else if (is(r, "PATCH", "api/v2/security_code")) {
			JSONObject b = r.json();
			String nw = b.getString("new_security_code");
			if (!securityOk(u, b.getString("security_code"))) {
				r.error(422, "security_code", "原交易密码错误");
			} else if (nw == null || !nw.matches("\\d{6}")) {
				r.error(422, "new_security_code", "交易密码须为6位数字");
			} else {
				u.securityCodeHash = LendingState.hash(nw);
				r.json(200, new JSONObject());
			}
		} else if (is(r, "GET", "api/v2/account")) {
			JSONObject j = new JSONObject(true);
			j.put("balance", u.balance);
			j.put("mobile", u.mobile);
			r.json(200, j);
		} else if (is(r, "GET", "api/v2/account/transactions")) {
			r.json(200, new JSONArray(new ArrayList<Object>(u.transactions)));
		} else if (is(r, "POST", "api/v2/account/topup") || is(r, "POST", "api/v2/account/withdraw")) {
			JSONObject b = r.json();
			double amount = b.getDoubleValue("amount");
			boolean topup = "topup".equals(seg[3]);
			if (amount <= 0) {
				r.error(422, "amount", "金额不正确");
			} else if (passCard(u, b.get("bank_card_id")) == null) {
				r.error(422, "bank_card_id", "请选择已验证的银行卡");
			} else if (!topup && amount > u.balance + 0.0049) {
				r.error(422, "amount", "余额不足");
			} else {
				u.balance = LendingState.round2(u.balance + (topup ? amount : -amount));
				st.transaction(u, seg[3], amount, topup ? "充值" : "提现");
				JSONObject j = new JSONObject(true);
				j.put("balance", u.balance);
				r.json(201, j);
			}
		} else if (is(r, "GET", "api/v2/user/invitees")) {
			JSONArray list = new JSONArray();
			for (User o : st.users.values()) {
				if (u.mobile.equals(o.referee)) {
					JSONObject j = new JSONObject(true);
					j.put("mobile", o.mobile.substring(0, 3) + "****" + o.mobile.substring(7));
					j.put("created_at", o.createdAt);
					list.add(j);
				}
			}
			JSONObject j = new JSONObject(true);
			j.put("count", list.size());
			j.put("invitees", list);
			r.json(200, j);
		} else {
			return false;
		}
		return true;
	}

	private boolean securityOk(User u, String code) {
		return u.securityCodeHash != null && code != null && u.securityCodeHash.equals(LendingState.hash(code));
	}

	// ------------------------------------------------------------------ applicant data

	private boolean applicant(Req r, User u) throws Exception {
		if (is(r, "GET", "api/v3/profile")) {
			r.json(200, u.studentProfile != null ? u.studentProfile : emptyStudentProfile());
		} else if (is(r, "PUT", "api/v3/profile")) {
			JSONObject b = r.json();
			String bad = checkPerson(b);
			JSONObject res = b.getJSONObject("resident_address_attributes");
			JSONObject fam = b.getJSONObject("family_address_attributes");
			if (bad != null) {
				r.error(422, bad.split(":")[0], bad.split(":")[1]);
			} else if (!isNumber(b.get("pocket_money"))) {
				r.error(422, "pocket_money", "请填写每月生活费");
			} else if (!addressOk(res)) {
				r.error(422, "resident_address", "请选择现居住地址");
			} else if (!addressOk(fam)) {
				r.error(422, "family_address", "请选择家庭地址");
			} else {
				JSONObject p = new JSONObject(true);
				p.put("name", b.getString("name"));
				p.put("cnid", b.getString("cnid").toUpperCase());
				p.put("pocket_money", Double.parseDouble(b.getString("pocket_money")));
				p.put("position_id", b.containsKey("position_id") ? b.getInteger("position_id") : 1);
				p.put("resident_address", address(res));
				p.put("family_address", address(fam));
				u.studentProfile = p;
				r.json(200, p);
			}
		} else if (is(r, "GET", "api/v3/salariat/profile")) {
			r.json(200, u.salariatProfile != null ? u.salariatProfile : emptySalariatProfile());
		} else if (is(r, "PUT", "api/v3/salariat/profile")) {
			JSONObject b = r.json();
			String bad = checkPerson(b);
			JSONObject res = b.getJSONObject("resident_address_attributes");
			if (bad != null) {
				r.error(422, bad.split(":")[0], bad.split(":")[1]);
			} else if (LendingState.empty(b.get("qq")) || !b.getString("qq").matches("\\d{5,12}")) {
				r.error(422, "qq", "QQ号码不正确");
			} else if (!String.valueOf(b.get("marriage")).matches("[0-3]")) {
				r.error(422, "marriage", "请选择婚姻状况");
			} else if (LendingState.empty(b.get("school"))) {
				r.error(422, "school", "请填写毕业学校");
			} else if (!st.tableHas("degrees", b.get("degree_id"))) {
				r.error(422, "degree_id", "请选择学历");
			} else if (!addressOk(res)) {
				r.error(422, "resident_address_attributes", "请选择现居住地址");
			} else {
				JSONObject p = new JSONObject(true);
				p.put("name", b.getString("name"));
				p.put("cnid", b.getString("cnid").toUpperCase());
				p.put("qq", b.getString("qq"));
				p.put("marriage", b.getIntValue("marriage"));
				p.put("school", b.getString("school"));
				p.put("degree_id", b.getString("degree_id"));
				p.put("resident_address_attributes", address(res));
				u.salariatProfile = p;
				r.json(200, p);
			}
		} else if (is(r, "GET", "api/v2/educations")) {
			r.json(200, new JSONArray(new ArrayList<Object>(u.educations)));
		} else if (is(r, "POST", "api/v2/educations") || is(r, "PATCH", "api/v2/educations/*")) {
			JSONObject e = null;
			if (seg.length == 4) {
				e = byId(u.educations, seg[3]);
				if (e == null) {
					r.error(404, "education", "没有这条学历信息");
					return true;
				}
			}
			JSONObject b = r.json();
			JSONObject merged = new JSONObject(true);
			if (e != null) {
				merged.putAll(e);
				merged.putAll(e.getJSONObject("address"));
			}
			merged.putAll(b);
			if (LendingState.empty(merged.get("school"))) {
				r.error(422, "school", "请填写学校");
			} else if (!st.tableHas("degrees", merged.get("degree_id"))) {
				r.error(422, "degree_id", "请选择学历");
			} else if (!date(merged.getString("enrolled_at")) || !date(merged.getString("graduated_at"))
					|| merged.getString("enrolled_at").compareTo(merged.getString("graduated_at")) >= 0) {
				r.error(422, "enrolled_at", "入学和毕业时间不正确");
			} else if (!addressOk(merged)) {
				r.error(422, "address", "请选择学校地址");
			} else {
				if (e == null) {
					e = new JSONObject(true);
					e.put("id", st.newId());
					u.educations.add(0, e);
				}
				e.put("school", merged.getString("school"));
				e.put("degree_id", merged.getString("degree_id"));
				e.put("enrolled_at", merged.getString("enrolled_at"));
				e.put("graduated_at", merged.getString("graduated_at"));
				e.put("address", address(merged));
				r.json(seg.length == 4 ? 200 : 201, e);
			}
		} else if (is(r, "GET", "api/v2/liaisons")) {
			r.json(200, new JSONArray(new ArrayList<Object>(u.liaisons)));
		} else if (is(r, "POST", "api/v2/liaisons") || is(r, "PATCH", "api/v2/liaisons/*")) {
			JSONObject l = null;
			if (seg.length == 4) {
				l = byId(u.liaisons, seg[3]);
				if (l == null) {
					r.error(404, "liaison", "没有这位联系人");
					return true;
				}
			}
			JSONObject b = r.json();
			JSONObject merged = new JSONObject(true);
			if (l != null) {
				merged.putAll(l);
			}
			merged.putAll(b);
			String mobile = merged.getString("mobile") == null ? "" : merged.getString("mobile").replaceAll("[\\s-]", "").replaceFirst("^\\+?86", "");
			boolean dup = false;
			for (JSONObject o : u.liaisons) {
				dup |= o != l && mobile.equals(o.getString("mobile"));
			}
			if (LendingState.empty(merged.get("name"))) {
				r.error(422, "name", "请填写联系人姓名");
			} else if (!java.util.Arrays.asList(LendingState.RELATIONS).contains(merged.getString("relationship"))) {
				r.error(422, "relationship", "请选择关系");
			} else if (!mobile.matches("1\\d{10}") || mobile.equals(u.mobile)) {
				r.error(422, "mobile", "联系人手机号码不正确");
			} else if (dup) {
				r.error(422, "mobile", "该联系人已添加");
			} else {
				if (l == null) {
					l = new JSONObject(true);
					l.put("id", st.newId());
					u.liaisons.add(l);
				}
				l.put("name", merged.getString("name"));
				l.put("relationship", merged.getString("relationship"));
				l.put("mobile", mobile);
				l.put("company", merged.getString("company"));
				l.put("position", merged.getString("position"));
				r.json(seg.length == 4 ? 200 : 201, l);
			}
		} else if (is(r, "DELETE", "api/v2/liaisons/*")) {
			JSONObject l = byId(u.liaisons, seg[3]);
			if (l == null) {
				r.error(404, "liaison", "没有这位联系人");
			} else {
				u.liaisons.remove(l);
				r.json(200, new JSONObject());
			}
		} else if (is(r, "GET", "api/v2/companies/latest")) {
			r.json(200, u.companies.isEmpty() ? new JSONObject() : u.companies.get(0));
		} else if (is(r, "GET", "api/v2/companies/*")) {
			JSONObject c = byId(u.companies, seg[3]);
			if (c == null) {
				r.error(404, "company", "没有这条单位信息");
			} else {
				r.json(200, c);
			}
		} else if (is(r, "POST", "api/v2/companies") || is(r, "PUT", "api/v2/companies/*")) {
			JSONObject c = null;
			if (seg.length == 4) {
				c = byId(u.companies, seg[3]);
				if (c == null) {
					r.error(404, "company", "没有这条单位信息");
					return true;
				}
			}
			JSONObject b = r.json();
			if (LendingState.empty(b.get("name"))) {
				r.error(422, "name", "请填写单位名称");
			} else if (LendingState.empty(b.get("telephone")) || !b.getString("telephone").matches("[0-9-]{7,20}")) {
				r.error(422, "telephone", "单位电话不正确");
			} else if (LendingState.empty(b.get("department"))) {
				r.error(422, "department", "请填写部门");
			} else if (!st.tableHas("positions", b.get("position_id"))) {
				r.error(422, "position_id", "请选择职位");
			} else if (LendingState.empty(b.get("entry_time"))) {
				r.error(422, "entry_time", "请选择入职时间");
			} else if (!isNumber(b.get("income")) || b.getDoubleValue("income") <= 0) {
				r.error(422, "income", "请填写月收入");
			} else if (!addressOk(b)) {
				r.error(422, "company_address", "请选择单位地址");
			} else {
				if (c == null) {
					c = new JSONObject(true);
					c.put("id", st.newId());
					u.companies.add(0, c);
				}
				c.put("name", b.getString("name"));
				c.put("telephone", b.getString("telephone"));
				c.put("department", b.getString("department"));
				c.put("position_id", b.getInteger("position_id"));
				String entry = b.getString("entry_time");
				c.put("entry_time", entry.contains("T") ? entry : entry + "T00:00:00");
				c.put("income", b.getDouble("income"));
				c.put("company_address", address(b));
				c.put("updated_at", st.nowText());
				r.json(seg.length == 4 ? 200 : 201, c);
			}
		} else if (is(r, "POST", "api/v2/documents")) {
			Map<String, Part> parts = r.multipart();
			Part type = parts.get("doc_type");
			Part res = parts.get("resource");
			if (type == null || type.text().trim().isEmpty()) {
				r.error(422, "doc_type", "缺少文件类型");
			} else if (res == null || res.data.length == 0) {
				r.error(422, "resource", "缺少文件");
			} else if (!legible(res.data)) {
				r.error(422, "resource", "照片太小或无法识别，请重新拍摄");
			} else {
				Doc d = new Doc();
				d.id = st.newId();
				d.type = type.text().trim();
				d.contentType = res.contentType;
				d.data = res.data;
				d.thumb = StandinServer.thumbnail(res.data, 200);
				d.createdAt = st.nowText();
				u.documents.put(d.type, d);
				r.json(201, docJson(d, false));
			}
		} else if (is(r, "GET", "api/v2/documents")) {
			JSONArray list = new JSONArray();
			for (Doc d : u.documents.values()) {
				list.add(docJson(d, "thumb".equals(r.query.get("style"))));
			}
			r.json(200, list);
		} else {
			return false;
		}
		return true;
	}

	/** Rule: a proof must be an image whose shorter side has at least MIN_PHOTO_SIDE pixels. */
	private static boolean legible(byte[] data) {
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
			return img != null && Math.min(img.getWidth(), img.getHeight()) >= MIN_PHOTO_SIDE;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private JSONObject docJson(Doc d, boolean thumb) {
		JSONObject j = new JSONObject(true);
		j.put("id", d.id);
		j.put("doc_type", d.type);
		j.put("url", st.base + "/api/v2/documents/" + d.id + (thumb ? "/thumb" : "/original"));
		j.put("created_at", d.createdAt);
		return j;
	}

	private String checkPerson(JSONObject b) {
		if (LendingState.empty(b.get("name"))) {
			return "name:请填写姓名";
		}
		if (LendingState.empty(b.get("cnid")) || !b.getString("cnid").matches("\\d{17}[\\dXx]")) {
			return "cnid:身份证号码不正确";
		}
		return null;
	}

	private static boolean isNumber(Object o) {
		try {
			Double.parseDouble(String.valueOf(o));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean date(String s) {
		return s != null && s.matches("\\d{4}-\\d{2}-\\d{2}");
	}

	private boolean addressOk(JSONObject a) {
		return a != null && st.areaExists(a.get("province")) && st.areaExists(a.get("city")) && st.areaExists(a.get("district"))
				&& !LendingState.empty(a.get("street"));
	}

	private static JSONObject address(JSONObject a) {
		JSONObject j = new JSONObject(true);
		for (String k : new String[]{"province", "city", "district", "street"}) {
			j.put(k, a == null ? null : a.getString(k));
		}
		return j;
	}

	private static JSONObject emptyStudentProfile() {
		JSONObject p = new JSONObject(true);
		p.put("name", null);
		p.put("cnid", null);
		p.put("pocket_money", null);
		p.put("position_id", null);
		p.put("resident_address", address(null));
		p.put("family_address", address(null));
		return p;
	}

	private static JSONObject emptySalariatProfile() {
		JSONObject p = new JSONObject(true);
		for (String k : new String[]{"name", "cnid", "qq", "marriage", "school", "degree_id"}) {
			p.put(k, null);
		}
		p.put("resident_address_attributes", address(null));
		return p;
	}

	private static JSONObject byId(List<JSONObject> list, String id) {
		for (JSONObject o : list) {
			if (o.getString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ bank cards and channels

	private boolean cards(Req r, User u) throws Exception {
		if (is(r, "GET", "api/v2/bank_cards")) {
			String payCode = r.query.get("payCode");
			JSONArray list = new JSONArray();
			for (Card c : payCode == null ? u.cards : channelCards(u, payCode)) {
				list.add(st.cardJson(c));
			}
			r.json(200, list);
		} else if (is(r, "POST", "api/v2/bank_cards")) {
			JSONObject b = r.json();
			String number = b.getString("account_number") == null ? "" : b.getString("account_number").replaceAll("\\s", "");
			boolean dup = false;
			for (Card c : u.cards) {
				dup |= c.accountNumber.equals(number);
			}
			if (st.bank(b.getIntValue("bank_id")) == null) {
				r.error(422, "bank_id", "请选择银行");
			} else if (!LendingState.luhn(number)) {
				r.error(422, "account_number", "银行卡号不正确");
			} else if (dup) {
				r.error(422, "account_number", "该银行卡已添加");
			} else if (!st.areaExists(b.get("province")) || !st.areaExists(b.get("city"))) {
				r.error(422, "city", "请选择开户城市");
			} else {
				Card c = newCard(u, b.getIntValue("bank_id"), number, b.getString("province"), b.getString("city"));
				r.json(201, st.cardJson(c));
			}
		} else if (is(r, "DELETE", "api/v2/bank_cards/*")) {
			Card c = card(u, seg[3]);
			boolean inUse = false;
			for (Application a : st.applicationsOf(u)) {
				inUse |= LendingState.isOpen(a) && c != null && Integer.valueOf(c.id).equals(a.bankCardId);
			}
			if (c == null) {
				r.error(404, "bank_card", "没有这张银行卡");
			} else if (inUse) {
				r.error(422, "bank_card", "该银行卡正在借款中使用，不能删除");
			} else {
				u.cards.remove(c);
				for (Channel ch : u.channels.values()) {
					ch.cardIds.remove(Integer.valueOf(c.id));
				}
				r.json(200, new JSONObject());
			}
		} else if (is(r, "PUT", "api/v3/bank_cards/verify")) {
			Card c = card(u, r.json().getString("bank_card_id"));
			if (c == null) {
				r.error(404, "bank_card_id", "没有这张银行卡");
			} else {
				st.verifyCard(c);
				r.json(200, st.cardJson(c));
			}
		} else if (is(r, "GET", "api/v2/isCreditCard/*")) {
			String number = seg[3];
			JSONObject bank = st.bankOfNumber(number);
			JSONObject j = new JSONObject(true);
			// Rule: a credit card is a Luhn-valid 16-digit number starting with 4 or 5 (Visa/MasterCard ranges).
			j.put("isCreditCard", LendingState.luhn(number) && number.length() == 16 && (number.startsWith("4") || number.startsWith("5")));
			j.put("bank_id", bank == null ? null : bank.getInteger("id"));
			r.json(200, j);
		} else if (is(r, "GET", "api/v3/umpay/payment_channel/*")) {
			String payCode = seg[4];
			Channel ch = channel(u, payCode);
			JSONArray list = new JSONArray();
			for (Card c : channelCards(u, payCode)) {
				JSONObject j = new JSONObject(true);
				j.put("bankCardId", c.id);
				j.put("cardNo", c.accountNumber);
				j.put("state", c.state.isEmpty() ? "other" : c.state);
				j.put("renew", c.renew);
				list.add(j);
			}
			JSONObject j = new JSONObject(true);
			j.put("payCode", payCode);
			j.put("bankCards", list);
			j.put("policyState", ch.policyState);
			String def = "";
			if (list.isEmpty()) {
				for (Card c : u.cards) {
					if ("pass".equals(c.state)) {
						def = c.accountNumber;
					}
				}
			}
			j.put("defaultBankCard", def);
			r.json(200, j);
		} else if (is(r, "POST", "api/v3/getWldBindCardUrl")) {
			String payCode = r.json().getString("pay_code");
			if (!"0001".equals(payCode) && !"0002".equals(payCode)) {
				r.error(422, "pay_code", "支付渠道不正确");
			} else {
				String ticket = UUID.randomUUID().toString().replace("-", "");
				st.bindTickets.put(ticket, new String[]{u.mobile, payCode});
				JSONObject j = new JSONObject(true);
				j.put("bind_card_url", st.base + "/api/v3/wld_bind_card/" + ticket);
				r.json(200, j);
			}
		} else {
			return false;
		}
		return true;
	}

	private Card newCard(User u, int bankId, String number, String province, String city) {
		Card c = new Card();
		c.id = st.newId();
		c.userId = u.id;
		c.bankId = bankId;
		c.accountNumber = number;
		c.province = province;
		c.city = city;
		c.createdAt = st.nowText();
		c.updatedAt = c.createdAt;
		u.cards.add(c);
		return c;
	}

	private Card card(User u, Object id) {
		for (Card c : u.cards) {
			if (String.valueOf(c.id).equals(String.valueOf(id))) {
				return c;
			}
		}
		return null;
	}

	private Card passCard(User u, Object id) {
		Card c = card(u, id);
		return c != null && "pass".equals(c.state) ? c : null;
	}

	private Channel channel(User u, String payCode) {
		Channel ch = u.channels.get(payCode);
		if (ch == null) {
			ch = new Channel();
			ch.payCode = payCode;
			u.channels.put(payCode, ch);
		}
		return ch;
	}

	/** 0001: the user's in-app cards, newest first; 0002: the cards bound through the bind page. */
	private List<Card> channelCards(User u, String payCode) {
		List<Card> list = new ArrayList<Card>();
		if ("0001".equals(payCode)) {
			for (Card c : u.cards) {
				list.add(0, c);
			}
		} else {
			Channel ch = channel(u, payCode);
			for (int i = ch.cardIds.size() - 1; i >= 0; i--) {
				Card c = card(u, ch.cardIds.get(i));
				if (c != null) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/**
	 * Signs the channel's withholding agreement; a non-empty account number becomes a card bound
	 * to it (bank from the number's prefix, verified by the card rule), else the newest pass card is
	 * bound. Returns null on success, else the reason.
	 */
	public String signChannel(String mobile, String payCode, String accountNumber) {
		synchronized (st) {
			User u = st.users.get(mobile);
			if (u == null) {
				return "没有这个用户";
			}
			Card c = null;
			if (!LendingState.empty(accountNumber)) {
				String number = accountNumber.replaceAll("\\s", "");
				JSONObject bank = st.bankOfNumber(number);
				for (Card o : u.cards) {
					if (o.accountNumber.equals(number)) {
						c = o;
					}
				}
				if (c == null) {
					c = newCard(u, bank == null ? 99 : bank.getIntValue("id"), number, null, null);
				}
				c.renew = true;
				if (!st.verifyCard(c)) {
					return "银行卡验证失败";
				}
			} else {
				for (Card o : u.cards) {
					if ("pass".equals(o.state)) {
						c = o;
					}
				}
				if (c == null) {
					return "请填写银行卡号";
				}
			}
			Channel ch = channel(u, payCode);
			ch.cardIds.remove(Integer.valueOf(c.id));
			ch.cardIds.add(c.id);
			ch.policyState = "02";
			return null;
		}
	}

	private void bindPage(Req r) throws Exception {
		String[] t = st.bindTickets.get(seg[3]);
		if (t == null) {
			r.html(404, "<html><body>链接已失效</body></html>");
			return;
		}
		String problem = null;
		if ("POST".equals(r.method)) {
			String number = r.form().get("account_number");
			synchronized (st) {
				problem = signChannel(t[0], t[1], number);
			}
			if (problem == null) {
				st.bindTickets.remove(seg[3]);
				r.redirect(st.base + "/api/v3/wld_bind_card/done/alipay?ret=0");
				return;
			}
		}
		r.html(200, "<html><head><meta charset='utf-8'></head><body><h3>绑定银行卡并签约代扣 (" + esc(t[1]) + ")</h3>"
				+ (problem == null ? "" : "<p class='error'>" + esc(problem) + "</p>")
				+ "<form method='post'><input name='account_number' placeholder='银行卡号'/>"
				+ "<button type='submit'>同意并签约</button></form></body></html>");
	}

	// ------------------------------------------------------------------ applications, loans

	private boolean loans(Req r, User u) throws Exception {
		if (is(r, "GET", "api/v3/installments")) {
			r.json(200, st.installments(u.roleType));
		} else if (is(r, "GET", "api/v3/user/infos_and_application_allowed")) {
			String missing = st.missingInfo(u);
			if (missing != null) {
				r.error(406, "infos", missing);
			} else if (st.openApplication(u) != null) {
				r.error(422, "application", "您有一笔借款正在进行中");
			} else {
				JSONObject j = new JSONObject(true);
				j.put("allowed", true);
				j.put("credit_available", st.creditLimit(u) - st.outstandingPrincipal(u));
				r.json(200, j);
			}
		} else if (is(r, "GET", "api/v2/loan_applications/check")) {
			String reason = amountProblem(u, r.query.get("amount"), r.query.get("tenor"), null);
			JSONObject d = new JSONObject(true);
			d.put("eligible", reason == null);
			JSONArray reasons = new JSONArray();
			if (reason != null) {
				reasons.add(reason);
			}
			d.put("reasons", reasons);
			JSONObject j = new JSONObject(true);
			j.put("data", d);
			r.json(200, j);
		} else if (is(r, "GET", "api/v2/loan_applications")) {
			JSONArray list = new JSONArray();
			for (Application a : st.applicationsOf(u)) {
				list.add(st.applicationJson(a));
			}
			r.json(200, list);
		} else if (is(r, "POST", "api/v2/loan_applications")) {
			createApplication(r, u);
		} else if (is(r, "PUT", "api/v2/loan_applications/contact_time")) {
			JSONObject b = r.json();
			Application a = mine(u, b.getString("application_id"));
			if (a == null) {
				r.error(404, "application_id", "没有这笔申请");
			} else if (LendingState.empty(b.get("contact_time"))) {
				r.error(422, "contact_time", "请选择联系时间");
			} else {
				a.contactTime = b.getString("contact_time");
				r.json(200, st.applicationJson(a));
			}
		} else if (is(r, "GET", "api/v2/loan_applications/send_otp")) {
			Application a = null;
			for (Application o : st.applicationsOf(u)) {
				if ("aip".equals(o.state) && a == null) {
					a = o;
				}
			}
			sendLoanOtp(r, u, a, a == null ? null : a.bankCardId);
		} else if (is(r, "GET", "api/v2/loan_applications/installment/*")) {
			agreementInstallment(r, u, seg[4]);
		} else if (is(r, "GET", "api/v2/loan_applications/*")) {
			Application a = mine(u, seg[3]);
			if (a == null) {
				r.error(404, "application", "没有这笔申请");
			} else {
				r.json(200, st.applicationJson(a));
			}
		} else if (is(r, "PATCH", "api/v2/loan_applications/*")) {
			Application a = mine(u, seg[3]);
			JSONObject b = r.json();
			if (a == null) {
				r.error(404, "application", "没有这笔申请");
			} else if (!"push_backed".equals(a.state)) {
				r.error(422, "state", "该申请当前不能修改");
			} else {
				if (b.containsKey("device_info")) {
					a.deviceInfo = b.getJSONObject("device_info");
				}
				a.state = "applied";
				a.appliedAt = st.nowText();
				a.reasons.clear();
				r.json(200, st.applicationJson(a));
			}
		} else if (is(r, "PUT", "api/v3/loan_applications/*/send_otp")) {
			sendLoanOtp(r, u, mine(u, seg[3]), r.json().getInteger("bank_card_id"));
		} else if (is(r, "POST", "api/v3/loan_applications/*/otp_confirm") || is(r, "POST", "api/v2/loan_applications/*/confirm")) {
			confirm(r, u, mine(u, seg[3]), "otp_confirm".equals(seg[4]));
		} else if (is(r, "GET", "api/v3/loan_applications/*/loan_agreement") || is(r, "GET", "api/v2/loan_applications/*/loan_agreement")) {
			agreement(r, u, mine(u, seg[3]));
		} else if (is(r, "GET", "api/v3/alrorex_product")) {
			JSONObject p = st.promoProduct(r.query.get("alrorex_product_code"));
			if (p == null) {
				r.error(404, "alrorex_product_code", "该活动产品不存在");
			} else {
				JSONObject j = new JSONObject(true);
				j.put("code", p.getString("code"));
				j.put("name", p.getString("name"));
				j.put("available_credit", Math.max(0, Math.min(p.getDoubleValue("available_credit"), st.creditLimit(u) - st.outstandingPrincipal(u))));
				j.put("default_tenor", p.getString("default_tenor"));
				r.json(200, j);
			}
		} else if (is(r, "GET", "api/v2/products/*")) {
			JSONObject p = st.data.getJSONObject("products").getJSONObject(seg[3]);
			if (p == null) {
				r.error(404, "product", "没有这个产品");
			} else {
				JSONObject j = new JSONObject(true);
				j.put("id", Integer.parseInt(seg[3]));
				j.put("credit_limit", p.get("credit_limit"));
				j.put("amounts", p.get("amounts"));
				j.put("tenors", p.get("tenors"));
				j.put("interest_rate", p.get("interest_rate"));
				j.put("management_fee_rate", p.get("management_fee_rate"));
				j.put("installments", st.installments(Integer.parseInt(seg[3])));
				r.json(200, j);
			}
		} else if (is(r, "GET", "api/v2/credit_line")) {
			JSONObject j = new JSONObject(true);
			j.put("credit_line", u.roleType == 0 ? 0 : st.creditLimit(u));
			j.put("used", st.outstandingPrincipal(u));
			j.put("available", u.roleType == 0 ? 0 : st.creditLimit(u) - st.outstandingPrincipal(u));
			r.json(200, j);
		} else if (is(r, "GET", "api/v2/loans")) {
			JSONArray list = new JSONArray();
			for (Application a : st.applicationsOf(u)) {
				if (!a.dues.isEmpty()) {
					list.add(st.loanJson(a));
				}
			}
			r.json(200, list);
		} else if (is(r, "GET", "api/v2/loans/*")) {
			Application a = mine(u, seg[3]);
			if (a == null || a.dues.isEmpty()) {
				r.error(404, "loan", "没有这笔借款");
			} else {
				r.json(200, st.loanJson(a));
			}
		} else if (is(r, "GET", "api/v2/dues")) {
			String from = r.query.get("start_date");
			JSONArray list = new JSONArray();
			for (Application a : st.applicationsOf(u)) {
				for (Due d : a.dues) {
					if (from == null || from.isEmpty() || d.date.compareTo(from) >= 0) {
						list.add(st.dueJson(a, d));
					}
				}
			}
			r.json(200, list);
		} else {
			return false;
		}
		return true;
	}

	private Application mine(User u, String id) {
		Application a = id == null ? null : st.application(id);
		return a != null && a.user == u ? a : null;
	}

	/** Why amount/tenor cannot be lent to u (null when it can). */
	private String amountProblem(User u, String amountText, String tenor, JSONObject promo) {
		if (u.roleType != 1 && u.roleType != 2) {
			return "请先选择身份";
		}
		if (!isNumber(amountText)) {
			return "借款金额不正确";
		}
		double amount = Double.parseDouble(amountText);
		double free = st.creditLimit(u) - st.outstandingPrincipal(u);
		if (promo != null) {
			if (!promo.getString("default_tenor").equals(tenor)) {
				return "该产品的借款期限为" + promo.getString("default_tenor");
			}
			if (amount <= 0 || amount > promo.getDoubleValue("available_credit")) {
				return "该产品最高可借" + promo.getString("available_credit") + "元";
			}
		} else {
			JSONObject prod = st.product(u.roleType);
			boolean amountOk = false;
			for (Object a : prod.getJSONArray("amounts")) {
				amountOk |= Double.parseDouble(a.toString()) == amount;
			}
			if (!amountOk) {
				return "借款金额须为" + prod.getJSONArray("amounts").toJSONString() + "之一";
			}
			if (!prod.getJSONArray("tenors").contains(tenor)) {
				return "借款期限须为" + prod.getJSONArray("tenors").toJSONString() + "之一";
			}
		}
		if (amount > free) {
			return "超出可用额度（" + free + "元）";
		}
		return null;
	}

	private void createApplication(Req r, User u) throws Exception {
		JSONObject b = r.json();
		String code = !LendingState.empty(b.get("alrorex_product_code")) ? b.getString("alrorex_product_code") : b.getString("product_code");
		JSONObject promo = st.promoProduct(code);
		String missing = st.missingInfo(u);
		if (missing != null) {
			r.error(406, "infos", missing);
			return;
		}
		if (st.openApplication(u) != null) {
			r.error(422, "application", "您有一笔借款正在进行中");
			return;
		}
		// What check?amount&tenor reports is the applicant's risk: the app submits anyway once the
		// user saw the reason, and approval caps the amount. Only an unreadable amount or tenor is refused.
		if (!isNumber(b.getString("amount")) || Double.parseDouble(b.getString("amount")) <= 0 || LendingState.empty(b.get("tenor"))) {
			r.error(422, "amount", "借款金额或期限不正确");
			return;
		}
		JSONObject prod = st.product(u.roleType);
		Application a = new Application();
		a.id = String.valueOf(10000000 + st.newId());
		a.user = u;
		a.appliedAmount = Double.parseDouble(b.getString("amount"));
		a.appliedTenor = b.getString("tenor");
		a.amount = a.appliedAmount;
		a.tenor = a.appliedTenor;
		a.interestRate = promo != null ? promo.getDoubleValue("interest_rate") : prod.getDoubleValue("interest_rate");
		a.feeRate = promo != null ? 0 : prod.getDoubleValue("management_fee_rate");
		a.appliedAt = st.nowText();
		a.product = promo != null ? promo.getString("code") : "normal";
		a.productInfo = promo != null ? promo.getString("name") : (u.roleType == 1 ? "学生分期" : "白领信用贷");
		a.payCode = prod.getString("pay_code");
		a.origin = b.getString("origin");
		a.authorizations = b.getString("authorizations");
		a.deviceInfo = b.getJSONObject("device_info");
		st.applications.add(a);
		r.json(201, st.applicationJson(a));
	}

	private void sendLoanOtp(Req r, User u, Application a, Integer cardId) throws Exception {
		if (a == null) {
			r.error(404, "application", "没有待确认的借款");
		} else if (!"aip".equals(a.state)) {
			r.error(422, "state", "该借款当前不能确认");
		} else if (cardId == null || passCard(u, cardId) == null || !containsCard(channelCards(u, a.payCode), cardId)) {
			r.error(422, "bank_card_id", "请先绑定并验证银行卡");
		} else {
			String code = st.code6();
			st.loanOtps.put(a.id, new String[]{code, String.valueOf(cardId), String.valueOf(System.currentTimeMillis() + 600000L)});
			a.bankCardId = cardId;
			st.sms(u.mobile, "loan_otp", code);
			JSONObject j = new JSONObject(true);
			j.put("application_id", a.id);
			j.put("expires_in", 600);
			r.json(200, j);
		}
	}

	private static boolean containsCard(List<Card> list, int id) {
		for (Card c : list) {
			if (c.id == id) {
				return true;
			}
		}
		return false;
	}

	private void confirm(Req r, User u, Application a, boolean byOtp) throws Exception {
		JSONObject b = r.json();
		Integer cardId = b.getInteger("bank_card_id");
		if (a == null) {
			r.error(404, "application", "没有这笔借款");
			return;
		}
		if (!"aip".equals(a.state)) {
			r.error(422, "state", "该借款当前不能确认");
			return;
		}
		if (cardId == null || passCard(u, cardId) == null || !containsCard(channelCards(u, a.payCode), cardId)) {
			r.error(422, "bank_card_id", "请先绑定并验证银行卡");
			return;
		}
		if (!"02".equals(channel(u, a.payCode).policyState)) {
			r.error(422, "policy", "请先签署代扣协议");
			return;
		}
		if (byOtp) {
			String[] otp = st.loanOtps.get(a.id);
			if (otp == null || !otp[0].equals(b.getString("otp_code")) || !otp[1].equals(String.valueOf(cardId))
					|| Long.parseLong(otp[2]) < System.currentTimeMillis()) {
				r.error(422, "otp_code", "验证码错误或已过期");
				return;
			}
			st.loanOtps.remove(a.id);
		} else if (!securityOk(u, b.getString("security_code"))) {
			r.error(422, "security_code", "交易密码错误");
			return;
		}
		a.bankCardId = cardId;
		a.state = "confirmed";
		st.disburse(a);
		r.json(200, st.applicationJson(a));
	}

	private void agreement(Req r, User u, Application a) throws Exception {
		if (a == null) {
			r.html(404, "<html><body>没有这笔借款</body></html>");
			return;
		}
		StringBuilder rows = new StringBuilder();
		int n = LendingState.tenorShape(a.tenor)[0];
		for (int i = 1; i <= n; i++) {
			double[] p = LendingState.period(a.amount, a.tenor, a.interestRate, a.feeRate, i);
			rows.append("<tr><td>").append(i).append("</td><td>").append(p[0]).append("</td><td>").append(p[1])
					.append("</td><td>").append(p[2]).append("</td></tr>");
		}
		r.html(200, "<html><head><meta charset='utf-8'></head><body><h3>借款协议</h3>"
				+ "<p>借款编号：" + esc(a.id) + "</p><p>借款人：" + esc(st.name(u)) + "（身份证 " + esc(st.cnid(u)) + "）</p>"
				+ "<p>借款金额：" + a.amount + " 元，期限：" + esc(a.tenor) + "，还款方式：" + esc(a.repaymentMethod) + "</p>"
				+ "<table><tr><th>期数</th><th>本金</th><th>利息</th><th>管理费</th></tr>" + rows + "</table></body></html>");
	}

	private void agreementInstallment(Req r, User u, String installment) throws Exception {
		r.html(200, "<html><head><meta charset='utf-8'></head><body><h3>分期服务协议</h3><p>借款人：" + esc(st.name(u))
				+ "</p><p>每期应还：" + esc(installment) + " 元，按月于借款日对应日还款，逾期未还将按期计入逾期。</p></body></html>");
	}

	// ------------------------------------------------------------------ repayments, coupons

	private Application repayable(Req r, User u, String id) throws Exception {
		Application a = mine(u, id);
		if (a == null || a.dues.isEmpty()) {
			r.error(404, "loan", "没有这笔借款");
			return null;
		}
		if ("closed".equals(a.state) || LendingState.currentPeriod(a) == 0) {
			r.error(422, "loan", "该借款已结清");
			return null;
		}
		if (!a.pending.isEmpty()) {
			r.error(422, "loan", "当前有还款正在处理中");
			return null;
		}
		return a;
	}

	private boolean repayments(Req r, User u) throws Exception {
		if (is(r, "GET", "api/v3/user/general_repay_amount/*")) {
			Application a = repayable(r, u, seg[4]);
			if (a != null) {
				double due = LendingState.periodOutstanding(a, LendingState.currentPeriod(a), false);
				JSONObject j = new JSONObject(true);
				j.put("current_repay", LendingState.round2(due - Math.min(u.balance, due)));
				j.put("balance_deduction", LendingState.round2(Math.min(u.balance, due)));
				r.json(200, j);
			}
		} else if (is(r, "PUT", "api/v3/user/general_repay/*")) {
			JSONObject b = r.json();
			Application a = repayable(r, u, seg[4]);
			if (a == null || !repayChecks(r, u, b)) {
				return true;
			}
			JSONObject coupon = null;
			if (!LendingState.empty(b.get("coupon_id"))) {
				coupon = byId(u.coupons, b.getString("coupon_id"));
				String problem = coupon == null ? "没有这张优惠券" : st.couponProblem(coupon, a);
				if (problem != null) {
					r.error(422, "coupon_id", problem);
					return true;
				}
			}
			double due = LendingState.periodOutstanding(a, LendingState.currentPeriod(a), false);
			Repayment p = new Repayment();
			p.kind = "current";
			p.couponDeduction = coupon == null ? 0 : st.couponDeduction(coupon, a);
			p.balanceUsed = LendingState.round2(Math.min(u.balance, due - p.couponDeduction));
			p.cash = LendingState.round2(due - p.couponDeduction - p.balanceUsed);
			startRepayment(u, a, p, b, coupon);
			r.json(200, repaymentJson(a, p));
		} else if (is(r, "GET", "api/v3/user/free_repay_amount/*")) {
			Application a = repayable(r, u, seg[4]);
			if (a != null) {
				JSONObject j = new JSONObject(true);
				j.put("fully_repay", LendingState.payoff(a));
				r.json(200, j);
			}
		} else if (is(r, "POST", "api/v3/user/free_repay_amount/*")) {
			JSONObject b = r.json();
			Application a = repayable(r, u, seg[4]);
			if (a == null || !repayChecks(r, u, b)) {
				return true;
			}
			String amount = b.getString("amount");
			if (!isNumber(amount) || Double.parseDouble(amount) <= 0 || Double.parseDouble(amount) > LendingState.payoff(a) + 0.0049) {
				r.error(422, "amount", "还款金额须大于0且不超过" + LendingState.payoff(a) + "元");
				return true;
			}
			Repayment p = new Repayment();
			p.kind = "free";
			p.cash = LendingState.round2(Double.parseDouble(amount));
			startRepayment(u, a, p, b, null);
			r.json(200, repaymentJson(a, p));
		} else if (is(r, "GET", "api/v2/user/repay_amount")) {
			double sum = 0;
			for (Application a : st.applicationsOf(u)) {
				if (!a.dues.isEmpty() && a.pending.isEmpty()) {
					sum += LendingState.periodOutstanding(a, LendingState.currentPeriod(a), false);
				}
			}
			JSONObject j = new JSONObject(true);
			j.put("amount", LendingState.round2(sum));
			j.put("balance", u.balance);
			r.json(200, j);
		} else if (is(r, "POST", "api/v2/user/repay")) {
			JSONObject b = r.json();
			if (!repayChecks(r, u, b)) {
				return true;
			}
			JSONArray started = new JSONArray();
			for (Application a : st.applicationsOf(u)) {
				int cur = LendingState.currentPeriod(a);
				if (!a.dues.isEmpty() && a.pending.isEmpty() && cur > 0) {
					Repayment p = new Repayment();
					p.kind = "current";
					double due = LendingState.periodOutstanding(a, cur, false);
					p.balanceUsed = LendingState.round2(Math.min(u.balance, due));
					p.cash = LendingState.round2(due - p.balanceUsed);
					startRepayment(u, a, p, b, null);
					started.add(repaymentJson(a, p));
				}
			}
			if (started.isEmpty()) {
				r.error(422, "loan", "没有需要还款的借款");
			} else {
				// an object: AlrorexApi.repay reads the reply with a JSONObjectProcessor
				JSONObject j = new JSONObject(true);
				j.put("repayments", started);
				r.json(200, j);
			}
		} else if (is(r, "GET", "api/v3/account/coupons") || is(r, "GET", "api/v3/account/coupons/*")) {
			Application a = seg.length == 5 ? mine(u, seg[4]) : null;
			JSONArray list = new JSONArray();
			for (JSONObject c : u.coupons) {
				JSONObject j = couponJson(c);
				if (seg.length == 5) {
					String problem = st.couponProblem(c, a);
					if (problem == null) {
						j.put("deduct_amount", st.couponDeduction(c, a));
					} else {
						if ("enabled".equals(j.getString("status"))) {
							j.put("status", "disabled");
						}
						j.put("tips", problem);
					}
				}
				list.add(j);
			}
			r.json(200, list);
		} else if (is(r, "GET", "api/v3/account/coupon/deduction/*")) {
			Application a = mine(u, seg[5]);
			JSONObject c = byId(u.coupons, r.query.getOrDefault("coupon_id", ""));
			String problem = c == null ? "没有这张优惠券" : st.couponProblem(c, a);
			if (problem != null) {
				r.error(422, "coupon_id", problem);
			} else {
				JSONObject j = new JSONObject(true);
				j.put("coupon_id", c.getInteger("id"));
				j.put("amount", st.couponDeduction(c, a));
				r.json(200, j);
			}
		} else if (is(r, "GET", "api/v2/account/coupons")) {
			JSONArray list = new JSONArray();
			for (JSONObject c : u.coupons) {
				list.add(couponJson(c));
			}
			JSONObject j = new JSONObject(true);
			j.put("coupons", list);
			r.json(200, j);
		} else if (is(r, "POST", "api/v3/exchange_codes/redeem")) {
			String code = r.json().getString("exchangeCode");
			JSONObject tpl = null;
			for (Object o : st.data.getJSONArray("exchange_codes")) {
				if (((JSONObject) o).getString("code").equalsIgnoreCase(code == null ? "" : code.trim())) {
					tpl = (JSONObject) o;
				}
			}
			if (code == null || !code.matches("[0-9A-Za-z]+") || tpl == null) {
				r.error(422, "exchangeCode", "兑换码无效");
			} else if (st.redeemed.containsKey(tpl.getString("code") + "/" + u.mobile)) {
				r.error(422, "exchangeCode", "兑换码已被使用");
			} else {
				st.redeemed.put(tpl.getString("code") + "/" + u.mobile, u.mobile);
				JSONObject c = new JSONObject(true);
				c.put("id", st.newId());
				c.put("amount", tpl.getDouble("amount"));
				c.put("amount_type", tpl.getString("amount_type"));
				c.put("started_at", st.today());
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(st.now());
				cal.add(java.util.Calendar.DAY_OF_MONTH, tpl.getIntValue("valid_days"));
				c.put("expired_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
				c.put("description", tpl.getString("description"));
				c.put("conditions", tpl.getJSONArray("conditions"));
				c.put("used", false);
				u.coupons.add(c);
				r.json(201, couponJson(c));
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean repayChecks(Req r, User u, JSONObject b) throws Exception {
		if (u.securityCodeHash == null) {
			r.error(422, "security_code", "请先设置交易密码");
		} else if (!securityOk(u, b.getString("security_code"))) {
			r.error(422, "security_code", "交易密码错误");
		} else if (passCard(u, b.get("bank_card_id")) == null) {
			r.error(422, "bank_card_id", "请选择已验证的银行卡");
		} else {
			return true;
		}
		return false;
	}

	private void startRepayment(User u, Application a, Repayment p, JSONObject b, JSONObject coupon) {
		p.cardId = b.getIntValue("bank_card_id");
		p.createdAt = st.nowText();
		u.balance = LendingState.round2(u.balance - p.balanceUsed);
		if (coupon != null) {
			coupon.put("used", true);
		}
		a.pending.add(p);
	}

	private JSONObject repaymentJson(Application a, Repayment p) {
		JSONObject j = new JSONObject(true);
		j.put("application_id", a.id);
		j.put("kind", p.kind);
		j.put("amount", p.cash);
		j.put("coupon_deduction", p.couponDeduction);
		j.put("balance_deduction", p.balanceUsed);
		j.put("bank_card_id", p.cardId);
		j.put("state", "process");
		return j;
	}

	private JSONObject couponJson(JSONObject c) {
		JSONObject j = new JSONObject(true);
		for (String k : new String[]{"id", "amount", "amount_type", "started_at", "expired_at", "description", "conditions"}) {
			j.put(k, c.get(k));
		}
		j.put("status", st.couponStatus(c));
		return j;
	}

	// ------------------------------------------------------------------ promotions, messages

	private boolean content(Req r, User u) throws Exception {
		if (is(r, "GET", "api/v3/promotions")) {
			JSONArray list = new JSONArray();
			for (Object o : st.data.getJSONArray("promotions")) {
				JSONObject p = (JSONObject) o;
				if (!p.getJSONArray("roles").contains(u.roleType)) {
					continue;
				}
				JSONArray values = new JSONArray();
				for (Object v : p.getJSONArray("values")) {
					JSONObject src = (JSONObject) v;
					JSONObject j = new JSONObject(true);
					for (String k : src.keySet()) {
						Object x = src.get(k);
						j.put(k, x instanceof String ? st.url((String) x) : x);
					}
					values.add(j);
				}
				JSONObject j = new JSONObject(true);
				j.put("resource", p.getString("resource"));
				j.put("values", values);
				list.add(j);
			}
			r.json(200, list);
		} else if (is(r, "GET", "api/v3/user_messages/unread_count")) {
			int n = 0;
			for (JSONObject m : u.messages) {
				n += m.getBooleanValue("read") ? 0 : 1;
			}
			JSONObject j = new JSONObject(true);
			j.put("count", n);
			r.json(200, j);
		} else if (is(r, "GET", "api/v3/user_messages")) {
			// refresh: the messages newer than message_id (all when empty/0); page: page page_count
			// (1-based, 10 a page) of the messages older than message_id (all when empty/0); newest first.
			String from = r.query.getOrDefault("message_id", "");
			int id = from.matches("\\d+") ? Integer.parseInt(from) : 0;
			boolean refresh = !"page".equals(r.query.get("operate"));
			List<JSONObject> sel = new ArrayList<JSONObject>();
			for (int i = u.messages.size() - 1; i >= 0; i--) {
				JSONObject m = u.messages.get(i);
				int mid = m.getIntValue("id");
				if (id == 0 || (refresh ? mid > id : mid < id)) {
					sel.add(m);
				}
			}
			if (!refresh) {
				int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page_count", "1").replaceAll("\\D", "1")));
				sel = sel.subList(Math.min(sel.size(), (page - 1) * 10), Math.min(sel.size(), page * 10));
			}
			r.json(200, new JSONArray(new ArrayList<Object>(sel)));
		} else if (is(r, "POST", "api/v3/user_messages/has_read")) {
			// Marks the ids given (message_id, id, message_ids or ids); with none given, all.
			JSONObject b = r.json();
			List<String> ids = new ArrayList<String>();
			for (String k : new String[]{"message_id", "id", "message_ids", "ids"}) {
				Object v = b.get(k);
				if (v instanceof JSONArray) {
					for (Object x : (JSONArray) v) {
						ids.add(String.valueOf(x));
					}
				} else if (v != null) {
					for (String x : v.toString().split(",")) {
						ids.add(x.trim());
					}
				}
			}
			int n = 0;
			for (JSONObject m : u.messages) {
				if (ids.isEmpty() || ids.contains(m.getString("id"))) {
					m.put("read", true);
				}
				n += m.getBooleanValue("read") ? 0 : 1;
			}
			JSONObject j = new JSONObject(true);
			j.put("count", n);
			r.json(200, j);
		} else {
			return false;
		}
		return true;
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
