/*
 * Reads authorization state for four items from the "auth" object of a JSON response. Each item is
 * keyed by its enum name and has a needAuth boolean and an authStatus int. isFastLoan needs every
 * required item to be authorized. isAuthLimtOne needs at least one. getFastLoanAuthorizations
 * lists the numbers of the required, authorized items. A missing or malformed entry counts as
 * false.
 */
package co.alrorex.comm.api.bean;

import co.alrorex.comm.activity.CreditInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum AuthItemEnum {
	/**
	 * These numbers are what getFastLoanAuthorizations emits for each authorized item.
	 */
	alipay(1), phonebook(2), creditcard(3), personalSocialReport(4);

	int authNo;

	AuthItemEnum(int no) {
		authNo = no;
	}

	public static boolean isFastLoan(JSONObject json) {

		// Starts true, so when no item needs authorization the loan counts as fast.
		boolean isFastLoan = true;
		for (AuthItemEnum auth : values())
			if (isNeedAuth(auth.name(), json) && !isAuth(auth.name(), json)) {
				isFastLoan = false;
				break;
			}
		return isFastLoan;
	}
	
	public static boolean isAuthLimtOne(JSONObject json) {
		boolean isAuthLimtOne = false;
		for (AuthItemEnum auth : values())
			if (isNeedAuth(auth.name(), json) && isAuth(auth.name(), json)) {
				isAuthLimtOne = true;
				break;
			}
		return isAuthLimtOne;
	}
	
	public static String getFastLoanAuthorizations(JSONObject json) {
		StringBuilder builder = new StringBuilder();
		List<Integer> list = new ArrayList<Integer>();
		for (AuthItemEnum auth : values())
			if (isNeedAuth(auth.name(), json) && isAuth(auth.name(), json)) {
				list.add(auth.authNo);
			}
		// Joined by commas with none trailing: alipay and creditcard authorized give "1,3", none
		// gives "".
		for(int i = 0;i < list.size();i++){
			builder.append(list.get(i));
			if(i < list.size() - 1){
				builder.append(",");
			}
		}
		return builder.toString();
	}

	public static boolean isNeedAuth(String name, JSONObject json) {
		return getBooleanValue(name, "needAuth", json);
	}

	public static boolean isAuth(String name, JSONObject json) {
		return isAuthSuccesseed(name, "authStatus", json);
	}

	public static boolean getBooleanValue(String name, String key,
			JSONObject json) {
		boolean isAuth = false;
		try {
			// A missing "auth" object, item or key throws JSONException, which is caught, so the
			// result stays false.
			JSONObject authJson = json.getJSONObject("auth");
			if (authJson != null && !authJson.isNull(name)) {
				JSONObject authItem = authJson.getJSONObject(name);
				isAuth = authItem.getBoolean(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isAuth;
	}

	public static boolean isAuthSuccesseed(String name, String key,
			JSONObject json) {
		boolean isAuth = false;
		try {
			JSONObject authJson = json.getJSONObject("auth");
			if (authJson != null && !authJson.isNull(name)) {
				JSONObject authItem = authJson.getJSONObject(name);
				// An item counts as authorized only when its status equals the ordinal of
				// authStatusSuccess in CreditInfoActivity.AuthStatusDefine.
				isAuth = authItem.getInt(key) == CreditInfoActivity.AuthStatusDefine.authStatusSuccess.ordinal() ? true
						: false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isAuth;
	}

}
