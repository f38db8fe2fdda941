package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in state of the lending back-end and of the WeDefend tools server (there is no real server
 * to talk to): users, sessions, OTP outbox, applicant data, cards, channels, applications, loans,
 * dues, repayments, account, coupons, messages, third-party auth states. Every reply of
 * LendingBackend and WeDefendServers is built from this state; the lookup tables, products,
 * promotions and exchange codes come from stubs/host-data/standin/lending-data.json.
 * The fixed rules are listed in LendingBackend's class comment. Access is serialised on this object.
 */
public class LendingState {

	public static final String[] DOC_TYPES_REQUIRED = {"id_front_proof", "id_back_proof", "id_handheld_proof"};
	public static final String[] RELATIVES = {"parents", "spouse", "sibling"};
	public static final String[] RELATIONS = {"parents", "spouse", "sibling", "teacher", "classmate", "friend", "colleague"};
	public static final String[] AUTH_ITEMS = {"alipay", "phonebook", "creditcard", "personalSocialReport", "alipayAuth", "taobaoAuth"};
	/** authStatus values as the app reads them (CreditInfoActivity.AuthStatusDefine order). */
	public static final int AUTH_SUCCESS = 0, AUTH_UNREQUESTED = 1, AUTH_PROCESSING = 2, AUTH_FAILED = 3;
	/** checkAuth's "title" of each AUTH_ITEMS entry and "desc" of each authStatus (the list shows them). */
	static final String[] AUTH_TITLES = {"支付宝授权", "通讯录授权", "信用卡认证", "社保授权", "支付宝账户授权", "淘宝账户授权"};
	static final String[] AUTH_DESCS = {"已授权", "未授权", "授权处理中", "授权失败，请重试"};

	/** One message the server "sent" by SMS: kind login_otp, loan_otp or card_deposit. */
	public static class Sms {
		public final String mobile;
		public final String kind;
		public final String code;
		public final long at = System.currentTimeMillis();

		Sms(String mobile, String kind, String code) {
			this.mobile = mobile;
			this.kind = kind;
			this.code = code;
		}

		@Override
		public String toString() {
			return kind + " " + mobile + " " + code;
		}
	}

	public static class Doc {
		public int id;
		public String type;
		public String contentType;
		public byte[] data;
		public byte[] thumb;
		public String createdAt;
	}

	public static class Card {
		public int id;
		public int userId;
		public int bankId;
		public String accountNumber;
		public String province;
		public String city;
		/** "" (not submitted), wait, pass, fail. */
		public String state = "";
		/** Bound again through the channel's web page. */
		public boolean renew;
		public String createdAt;
		public String updatedAt;
	}

	public static class Channel {
		public String payCode;
		/** "00" unsigned, "02" withholding agreement signed. */
		public String policyState = "00";
		public final List<Integer> cardIds = new ArrayList<Integer>();
	}

	public static class Due {
		public int index;
		public String type;
		public String date;
		public double amount;
		public double outstanding;
	}

	public static class Repayment {
		public String kind;
		public double cash;
		public double couponDeduction;
		public double balanceUsed;
		public int cardId;
		public String createdAt;
	}

	public static class Application {
		public String id;
		public User user;
		public String state = "applied";
		public double appliedAmount;
		public String appliedTenor;
		public double amount;
		public String tenor;
		public double interestRate;
		public double feeRate;
		public String repaymentMethod = "按月等额还款";
		public String appliedAt;
		public String approvedAt;
		public String disbursedAt;
		public String product;
		public String productInfo;
		public String payCode;
		public String origin;
		public String authorizations;
		public JSONObject deviceInfo;
		public String contactTime;
		public Integer bankCardId;
		public final List<Due> dues = new ArrayList<Due>();
		public final List<Repayment> pending = new ArrayList<Repayment>();
		/** Why the application was rejected or pushed back (fixed texts of those rules). */
		public final List<String> reasons = new ArrayList<String>();
	}

	public static class User {
		public int id;
		public String mobile;
		public String origin;
		public String referee;
		public String createdAt;
		public int roleType;
		public String securityCodeHash;
		public JSONObject studentProfile;
		public JSONObject salariatProfile;
		public final List<JSONObject> educations = new ArrayList<JSONObject>();
		public final List<JSONObject> liaisons = new ArrayList<JSONObject>();
		public final List<JSONObject> companies = new ArrayList<JSONObject>();
		public final Map<String, Doc> documents = new LinkedHashMap<String, Doc>();
		public final List<Card> cards = new ArrayList<Card>();
		public final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
		public final List<JSONObject> coupons = new ArrayList<JSONObject>();
		public final List<JSONObject> messages = new ArrayList<JSONObject>();
		public final List<JSONObject> transactions = new ArrayList<JSONObject>();
		public double balance;
		public final Map<String, Integer> auth = new LinkedHashMap<String, Integer>();
		public JSONObject creditCardAuth;
		public JSONObject socialReport;
		public final List<JSONObject> authReports = new ArrayList<JSONObject>();
		public final List<JSONObject> faceChecks = new ArrayList<JSONObject>();
		public int phonebookCount;
		/** Items asked of this user beside those of the role (see needAuth); tests set it. */
		public final Set<String> alsoAsked = new HashSet<String>();
	}

	// ------------------------------------------------------------------ state

	public final JSONObject data;
	/** "http://127.0.0.1:PORT/jrocket2": replaces "{S}" in the data file's URLs. */
	public String base = "";
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String> sessions = new LinkedHashMap<String, String>();
	public final Map<String, String[]> loginOtps = new LinkedHashMap<String, String[]>();
	public final Map<String, String[]> loanOtps = new LinkedHashMap<String, String[]>();
	public final List<Sms> outbox = Collections.synchronizedList(new ArrayList<Sms>());
	public final List<Application> applications = new ArrayList<Application>();
	public final List<JSONObject> activities = new ArrayList<JSONObject>();
	public final List<JSONObject> applogs = new ArrayList<JSONObject>();
	/** Exchange codes redeemed: "code/mobile" → mobile. */
	public final Map<String, String> redeemed = new LinkedHashMap<String, String>();
	/** Bind-page tickets: ticket → {mobile, pay_code}. */
	public final Map<String, String[]> bindTickets = new LinkedHashMap<String, String[]>();
	/** Days added to the server's clock (overdue tests). */
	public int dayShift;
	private int nextId = 1;
	private final SecureRandom random = new SecureRandom();

	public LendingState() {
		try (InputStream in = LendingState.class.getResourceAsStream("/standin/lending-data.json")) {
			if (in == null) {
				throw new IllegalStateException("standin/lending-data.json not on the class path (stubs/host-data)");
			}
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ small helpers

	public synchronized int newId() {
		return nextId++;
	}

	public String code6() {
		return String.format("%06d", random.nextInt(1000000));
	}

	public Date now() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dayShift);
		return c.getTime();
	}

	public String nowText() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now());
	}

	public String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(now());
	}

	public static double round2(double v) {
		return Math.round(v * 100.0) / 100.0;
	}

	public static String hash(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String url(String text) {
		return text == null ? null : text.replace("{S}", base);
	}

	public static boolean empty(Object o) {
		return o == null || o.toString().trim().isEmpty();
	}

	public void sms(String mobile, String kind, String code) {
		outbox.add(new Sms(mobile, kind, code));
	}

	public void message(User u, String title, String content) {
		JSONObject m = new JSONObject(true);
		m.put("id", newId());
		m.put("title", title);
		m.put("content", content);
		m.put("created_at", nowText());
		m.put("read", false);
		u.messages.add(m);
	}

	public void transaction(User u, String type, double amount, String description) {
		JSONObject t = new JSONObject(true);
		t.put("id", newId());
		t.put("type", type);
		t.put("amount", round2(amount));
		t.put("balance", round2(u.balance));
		t.put("description", description);
		t.put("created_at", nowText());
		u.transactions.add(0, t);
	}

	// ------------------------------------------------------------------ users and sessions

	public User userByToken(String mobile, String token) {
		if (empty(token)) {
			return null;
		}
		String m = sessions.get(token);
		if (m == null || (!empty(mobile) && !m.equals(mobile))) {
			return null;
		}
		return users.get(m);
	}

	public User createUser(String mobile, String origin, String referee) {
		User u = new User();
		u.id = newId();
		u.mobile = mobile;
		u.origin = origin;
		u.referee = referee != null && users.containsKey(referee) && !referee.equals(mobile) ? referee : null;
		u.createdAt = nowText();
		for (String item : AUTH_ITEMS) {
			u.auth.put(item, AUTH_UNREQUESTED);
		}
		users.put(mobile, u);
		message(u, "欢迎注册", "欢迎使用，完善资料后即可申请借款。");
		return u;
	}

	public String openSession(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.mobile);
		return token;
	}

	// ------------------------------------------------------------------ lookup data

	public JSONObject configItem(String item) {
		return data.getJSONObject("config_datas").getJSONObject(item);
	}

	/** Config item as sent: the data file's entry with {S} replaced, without the extra keys. */
	public JSONObject configReply(String item) {
		JSONObject src = configItem(item);
		JSONObject out = new JSONObject(true);
		out.put("version", src.getString("version"));
		JSONArray list = new JSONArray();
		for (Object o : src.getJSONArray("data")) {
			JSONObject e = (JSONObject) ((JSONObject) o).clone();
			if (e.containsKey("logo")) {
				e.put("logo", url(e.getString("logo")));
			}
			e.remove("prefixes");
			e.remove("color");
			list.add(e);
		}
		out.put("data", list);
		return out;
	}

	public JSONObject bank(int id) {
		for (Object o : configItem("banks").getJSONArray("data")) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The bank whose card prefix starts the number, or null. */
	public JSONObject bankOfNumber(String number) {
		for (Object o : configItem("banks").getJSONArray("data")) {
			for (Object p : ((JSONObject) o).getJSONArray("prefixes")) {
				if (number.startsWith(p.toString())) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	public static boolean luhn(String number) {
		if (number == null || !number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		boolean dbl = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			int d = number.charAt(i) - '0';
			if (dbl) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			dbl = !dbl;
		}
		return sum % 10 == 0;
	}

	/** Bank verification rule: Luhn passes and the number's prefix belongs to the card's bank. */
	public boolean verifyCard(Card c) {
		JSONObject b = bankOfNumber(c.accountNumber);
		c.state = luhn(c.accountNumber) && b != null && b.getIntValue("id") == c.bankId ? "pass" : "fail";
		c.updatedAt = nowText();
		return "pass".equals(c.state);
	}

	public boolean areaExists(Object id) {
		if (empty(id)) {
			return false;
		}
		String s = id.toString();
		for (Object p : configItem("areas").getJSONArray("data")) {
			JSONObject pj = (JSONObject) p;
			if (pj.getString("id").equals(s)) {
				return true;
			}
			for (Object c : pj.getJSONArray("areas")) {
				JSONObject cj = (JSONObject) c;
				if (cj.getString("id").equals(s)) {
					return true;
				}
				for (Object d : cj.getJSONArray("areas")) {
					if (((JSONObject) d).getString("id").equals(s)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean tableHas(String item, Object id) {
		if (empty(id)) {
			return false;
		}
		for (Object o : configItem(item).getJSONArray("data")) {
			if (((JSONObject) o).getString("id").equals(id.toString())) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ products

	public JSONObject product(int role) {
		return data.getJSONObject("products").getJSONObject(String.valueOf(role == 2 ? 2 : 1));
	}

	public JSONObject promoProduct(String code) {
		if (empty(code)) {
			return null;
		}
		for (Object o : data.getJSONArray("alrorex_products")) {
			if (((JSONObject) o).getString("code").equals(code)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Periods and the day/month step of a tenor: "6M" → 6 monthly, "7D" → 1 after 7 days, "1Y" → 12. */
	public static int[] tenorShape(String tenor) {
		if (tenor == null || !tenor.matches("\\d+[DMY]")) {
			return null;
		}
		int n = Integer.parseInt(tenor.substring(0, tenor.length() - 1));
		char u = tenor.charAt(tenor.length() - 1);
		if (n <= 0) {
			return null;
		}
		return u == 'D' ? new int[]{1, n, 0} : new int[]{u == 'Y' ? n * 12 : n, 0, 1};
	}

	/** [principal, interest, fee] of period i (1-based). */
	public static double[] period(double amount, String tenor, double rate, double feeRate, int i) {
		int[] s = tenorShape(tenor);
		int n = s[0];
		double p = round2(amount / n);
		if (i == n) {
			p = round2(amount - p * (n - 1));
		}
		double months = s[1] > 0 ? s[1] / 30.0 : 1;
		return new double[]{p, round2(amount * rate * months), round2(amount * feeRate * months)};
	}

	/** The installments table of a role: amount → [{tenor, installment, min_installment, max_installment}]. */
	public JSONObject installments(int role) {
		JSONObject prod = product(role);
		JSONObject out = new JSONObject(true);
		for (Object a : prod.getJSONArray("amounts")) {
			double amount = Double.parseDouble(a.toString());
			JSONArray list = new JSONArray();
			for (Object t : prod.getJSONArray("tenors")) {
				String tenor = t.toString();
				int n = tenorShape(tenor)[0];
				double min = Double.MAX_VALUE, max = 0;
				for (int i = 1; i <= n; i++) {
					double[] pp = period(amount, tenor, prod.getDoubleValue("interest_rate"), prod.getDoubleValue("management_fee_rate"), i);
					double sum = round2(pp[0] + pp[1] + pp[2]);
					min = Math.min(min, sum);
					max = Math.max(max, sum);
				}
				double[] first = period(amount, tenor, prod.getDoubleValue("interest_rate"), prod.getDoubleValue("management_fee_rate"), 1);
				JSONObject e = new JSONObject(true);
				e.put("tenor", tenor);
				e.put("installment", round2(first[0] + first[1] + first[2]));
				e.put("min_installment", min);
				e.put("max_installment", max);
				list.add(e);
			}
			out.put(String.valueOf((int) amount), list);
		}
		return out;
	}

	// ------------------------------------------------------------------ applicant data

	private static boolean addressComplete(JSONObject a) {
		return a != null && !empty(a.get("province")) && !empty(a.get("city")) && !empty(a.get("district")) && !empty(a.get("street"));
	}

	/** What still keeps the user from applying, or null when complete. */
	public String missingInfo(User u) {
		if (u.roleType != 1 && u.roleType != 2) {
			return "请先选择身份";
		}
		if (u.roleType == 1) {
			JSONObject p = u.studentProfile;
			if (p == null || empty(p.get("name")) || empty(p.get("cnid")) || empty(p.get("pocket_money"))
					|| !addressComplete(p.getJSONObject("resident_address")) || !addressComplete(p.getJSONObject("family_address"))) {
				return "请完善个人信息";
			}
			if (u.educations.isEmpty()) {
				return "请完善学历信息";
			}
		} else {
			JSONObject p = u.salariatProfile;
			if (p == null || empty(p.get("name")) || empty(p.get("cnid")) || empty(p.get("qq")) || empty(p.get("marriage"))
					|| empty(p.get("school")) || empty(p.get("degree_id")) || !addressComplete(p.getJSONObject("resident_address_attributes"))) {
				return "请完善个人信息";
			}
			if (u.companies.isEmpty()) {
				return "请完善单位信息";
			}
		}
		boolean relative = false;
		for (JSONObject l : u.liaisons) {
			for (String r : RELATIVES) {
				relative |= r.equals(l.getString("relationship"));
			}
		}
		if (u.liaisons.size() < 2 || !relative) {
			return "请至少添加两位联系人，其中一位为亲属";
		}
		for (String t : DOC_TYPES_REQUIRED) {
			if (!u.documents.containsKey(t)) {
				return "请上传身份证照片";
			}
		}
		return null;
	}

	public String name(User u) {
		JSONObject p = u.roleType == 2 ? u.salariatProfile : u.studentProfile;
		return p == null ? null : p.getString("name");
	}

	public String cnid(User u) {
		JSONObject p = u.roleType == 2 ? u.salariatProfile : u.studentProfile;
		return p == null ? null : p.getString("cnid");
	}

	// ------------------------------------------------------------------ applications and loans

	public static boolean isOpen(Application a) {
		return !("rejected".equals(a.state) || "closed".equals(a.state));
	}

	public Application openApplication(User u) {
		for (Application a : applications) {
			if (a.user == u && isOpen(a)) {
				return a;
			}
		}
		return null;
	}

	public Application application(String id) {
		for (Application a : applications) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public List<Application> applicationsOf(User u) {
		List<Application> list = new ArrayList<Application>();
		for (int i = applications.size() - 1; i >= 0; i--) {
			if (applications.get(i).user == u) {
				list.add(applications.get(i));
			}
		}
		return list;
	}

	public double outstandingPrincipal(User u) {
		double sum = 0;
		for (Application a : applicationsOf(u)) {
			for (Due d : a.dues) {
				if ("principal".equals(d.type)) {
					sum += d.outstanding;
				}
			}
		}
		return round2(sum);
	}

	public double creditLimit(User u) {
		return product(u.roleType).getDoubleValue("credit_limit");
	}

	/** Rule: applied → aip; the approved amount is the applied amount capped by the unused credit line (and a promotional product's credit); no credit left → not approved. */
	public synchronized boolean approve(String id) {
		Application a = application(id);
		if (a == null || !"applied".equals(a.state)) {
			return false;
		}
		double cap = Math.min(creditLimit(a.user) - outstandingPrincipal(a.user),
				promoProduct(a.product) != null ? promoProduct(a.product).getDoubleValue("available_credit") : Double.MAX_VALUE);
		if (cap <= 0) {
			return false;
		}
		a.state = "aip";
		a.approvedAt = nowText();
		a.amount = Math.min(a.appliedAmount, cap);
		a.tenor = a.appliedTenor;
		message(a.user, "审批通过", "您的借款申请 " + a.id + " 已审批通过，请确认借款。");
		return true;
	}

	public synchronized boolean reject(String id) {
		Application a = application(id);
		if (a == null || !"applied".equals(a.state)) {
			return false;
		}
		a.state = "rejected";
		a.approvedAt = nowText();
		a.reasons.add("综合信用评分不足");
		message(a.user, "审批未通过", "很抱歉，您的借款申请 " + a.id + " 未通过审批。");
		return true;
	}

	public synchronized boolean pushBack(String id) {
		Application a = application(id);
		if (a == null || !"applied".equals(a.state)) {
			return false;
		}
		a.state = "push_backed";
		a.reasons.add("资料需补充完善");
		message(a.user, "申请已退回", "您的借款申请 " + a.id + " 需要补充资料后重新提交。");
		return true;
	}

	/** Rule: a confirmed application is disbursed at once: dues are scheduled from today. */
	public void disburse(Application a) {
		a.state = "disbursed";
		a.disbursedAt = nowText();
		int[] s = tenorShape(a.tenor);
		for (int i = 1; i <= s[0]; i++) {
			Calendar c = Calendar.getInstance();
			c.setTime(now());
			if (s[1] > 0) {
				c.add(Calendar.DAY_OF_MONTH, s[1]);
			} else {
				c.add(Calendar.MONTH, i);
			}
			String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			double[] p = period(a.amount, a.tenor, a.interestRate, a.feeRate, i);
			String[] types = {"principal", "interest", "management_fee"};
			for (int k = 0; k < 3; k++) {
				Due d = new Due();
				d.index = i;
				d.type = types[k];
				d.date = date;
				d.amount = p[k];
				d.outstanding = p[k];
				a.dues.add(d);
			}
		}
		message(a.user, "放款成功", "借款 " + a.id + " 的 " + a.amount + " 元已放款至您的银行卡。");
	}

	public String dueState(Due d) {
		if (d.outstanding < 0.005) {
			return "settled";
		}
		return d.date.compareTo(today()) < 0 ? "overdue" : "open";
	}

	/** The earliest period with money outstanding, or 0 when all settled. */
	public static int currentPeriod(Application a) {
		int cur = 0;
		for (Due d : a.dues) {
			if (d.outstanding >= 0.005 && (cur == 0 || d.index < cur)) {
				cur = d.index;
			}
		}
		return cur;
	}

	public static double periodOutstanding(Application a, int index, boolean feesOnly) {
		double sum = 0;
		for (Due d : a.dues) {
			if (d.index == index && (!feesOnly || !"principal".equals(d.type))) {
				sum += d.outstanding;
			}
		}
		return round2(sum);
	}

	/** Payoff: all outstanding principal plus the current period's fees (later fees are waived). */
	public static double payoff(Application a) {
		int cur = currentPeriod(a);
		double sum = periodOutstanding(a, cur, true);
		for (Due d : a.dues) {
			if ("principal".equals(d.type)) {
				sum += d.outstanding;
			}
		}
		return round2(sum);
	}

	/** The coupon's deduction on the current period: amount coupons up to the period total, percent ones on its fees. */
	public double couponDeduction(JSONObject coupon, Application a) {
		int cur = currentPeriod(a);
		if (cur == 0) {
			return 0;
		}
		if ("percent".equals(coupon.getString("amount_type"))) {
			return round2(coupon.getDoubleValue("amount") * periodOutstanding(a, cur, true));
		}
		return round2(Math.min(coupon.getDoubleValue("amount"), periodOutstanding(a, cur, false)));
	}

	/** Why the coupon cannot be used now, or null when it can. */
	public String couponProblem(JSONObject coupon, Application a) {
		if (!"enabled".equals(couponStatus(coupon))) {
			return "该优惠券已使用或已过期";
		}
		if (a == null || !"disbursed".equals(a.state) && !"overdue".equals(a.state) || currentPeriod(a) == 0) {
			return "没有可抵扣的待还款";
		}
		if (!a.pending.isEmpty()) {
			return "还款处理中，暂不能使用优惠券";
		}
		return null;
	}

	/** enabled, used or expired (by the server's clock). */
	public String couponStatus(JSONObject c) {
		if (c.getBooleanValue("used")) {
			return "used";
		}
		return c.getString("expired_at").compareTo(today()) < 0 ? "expired" : "enabled";
	}

	/** Applies money to the dues in order: periods ascending; in each, fees before principal. */
	private double pay(Application a, double money, boolean principalAhead) {
		String[] order = {"overdue_penalty", "interest", "management_fee", "principal"};
		List<Integer> periods = new ArrayList<Integer>();
		for (Due d : a.dues) {
			if (!periods.contains(d.index)) {
				periods.add(d.index);
			}
		}
		Collections.sort(periods);
		int cur = currentPeriod(a);
		for (int idx : periods) {
			for (String t : order) {
				if (principalAhead && idx != cur && !"principal".equals(t)) {
					continue;
				}
				for (Due d : a.dues) {
					if (d.index == idx && t.equals(d.type) && money > 0.0049) {
						double x = Math.min(money, d.outstanding);
						d.outstanding = round2(d.outstanding - x);
						money = round2(money - x);
					}
				}
			}
		}
		return money;
	}

	/**
	 * Rule: pending repayments are settled when the bank's debit result comes, i.e. on this call
	 * (Host.settleRepayments / a test). Current-period repayments pay the current period; free
	 * repayments pay the current period's fees, then principal from the earliest period; a free
	 * repayment equal to the payoff closes the loan and waives later fees. Left-over money goes to
	 * the account balance. A loan with nothing outstanding is closed.
	 */
	public synchronized int settleRepayments() {
		int n = 0;
		for (Application a : applications) {
			for (Repayment r : new ArrayList<Repayment>(a.pending)) {
				double money = round2(r.cash + r.couponDeduction + r.balanceUsed);
				boolean full = "free".equals(r.kind) && money >= payoff(a) - 0.0049;
				double rest = pay(a, money, "free".equals(r.kind));
				if (full) {
					for (Due d : a.dues) {
						d.outstanding = 0;
					}
				}
				if (rest > 0) {
					a.user.balance = round2(a.user.balance + rest);
				}
				transaction(a.user, "repay", r.cash, "借款 " + a.id + " 还款");
				a.pending.remove(r);
				n++;
				if (currentPeriod(a) == 0) {
					a.state = "closed";
					message(a.user, "借款已结清", "借款 " + a.id + " 已全部还清。");
				} else {
					message(a.user, "还款成功", "借款 " + a.id + " 还款 " + r.cash + " 元已到账。");
				}
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ JSON views

	public JSONObject applicationJson(Application a) {
		JSONObject j = new JSONObject(true);
		j.put("application_id", a.id);
		j.put("borrower_id", a.user.id);
		String state = a.state;
		if ("disbursed".equals(state)) {
			for (Due d : a.dues) {
				if ("overdue".equals(dueState(d))) {
					state = "overdue";
				}
			}
		}
		j.put("state", state);
		j.put("applied_amount", (long) a.appliedAmount);
		j.put("applied_tenor", a.appliedTenor);
		j.put("amount", a.amount);
		j.put("tenor", a.tenor);
		double[] first = period(a.amount > 0 ? a.amount : a.appliedAmount, a.tenor, a.interestRate, a.feeRate, 1);
		j.put("amount_per_installment", round2(first[0] + first[1] + first[2]));
		j.put("repayment_method", a.repaymentMethod);
		j.put("applied_at", a.appliedAt);
		j.put("approved_at", a.approvedAt);
		j.put("disbursed_at", a.disbursedAt);
		j.put("product", a.product);
		j.put("product_info", a.productInfo);
		j.put("pay_code", a.payCode);
		j.put("origin", a.origin);
		j.put("contact_time", a.contactTime);
		j.put("authorizations", a.authorizations);
		j.put("bank_card_id", a.bankCardId);
		j.put("reasons", new JSONArray(new ArrayList<Object>(a.reasons)));
		return j;
	}

	public JSONObject loanJson(Application a) {
		JSONObject j = new JSONObject(true);
		j.put("application_id", a.id);
		j.put("amount", a.amount);
		j.put("tenor", a.tenor);
		j.put("state", applicationJson(a).getString("state"));
		j.put("repaymentState", a.pending.isEmpty() ? 0 : 1);
		j.put("disbursed_at", a.disbursedAt);
		JSONObject dues = new JSONObject(true);
		for (Due d : a.dues) {
			String k = String.valueOf(d.index);
			if (!dues.containsKey(k)) {
				dues.put(k, new JSONArray());
			}
			dues.getJSONArray(k).add(dueJson(a, d));
		}
		j.put("dues", dues);
		return j;
	}

	public JSONObject dueJson(Application a, Due d) {
		JSONObject e = new JSONObject(true);
		e.put("application_id", a.id);
		e.put("index", d.index);
		e.put("due_type", d.type);
		e.put("due_date", d.date);
		e.put("amount", d.amount);
		e.put("outstanding_amount", d.outstanding);
		e.put("state", dueState(d));
		return e;
	}

	public JSONObject cardJson(Card c) {
		JSONObject j = new JSONObject(true);
		j.put("id", c.id);
		j.put("user_id", c.userId);
		j.put("bank_id", c.bankId);
		j.put("account_number", c.accountNumber);
		j.put("province", c.province);
		j.put("city", c.city);
		j.put("state", c.state);
		j.put("created_at", c.createdAt);
		j.put("updated_at", c.updatedAt);
		return j;
	}

	public JSONObject authJson(User u) {
		JSONObject auth = new JSONObject(true);
		for (String item : AUTH_ITEMS) {
			JSONObject e = new JSONObject(true);
			e.put("needAuth", needAuth(u.roleType, item) || u.alsoAsked.contains(item));
			e.put("authStatus", u.auth.get(item));
			e.put("title", AUTH_TITLES[java.util.Arrays.asList(AUTH_ITEMS).indexOf(item)]);
			e.put("desc", AUTH_DESCS[u.auth.get(item)]);
			if ("creditcard".equals(item) && u.creditCardAuth != null) {
				JSONObject d = new JSONObject(true);
				d.put("card", u.creditCardAuth.getString("card"));
				e.put("data", d);
			}
			auth.put(item, e);
		}
		JSONObject j = new JSONObject(true);
		j.put("account", u.mobile);
		j.put("auth", auth);
		return j;
	}

	/**
	 * Rule: which third-party authorisations a role is asked for, as the app's code implies.
	 * Students (fast mode, which sends authorizations "1,2" = alipay, phone book, and needs every
	 * listed item to succeed): Alipay (web) and phone book. Salariat
	 * (the step goes on with social security, credit card or Alipay; at most five items): those
	 * three plus the Alipay and Taobao account reports.
	 */
	public static boolean needAuth(int role, String item) {
		if (role == 1) {
			return "alipay".equals(item) || "phonebook".equals(item);
		}
		return role == 2 && !"phonebook".equals(item);
	}
}
