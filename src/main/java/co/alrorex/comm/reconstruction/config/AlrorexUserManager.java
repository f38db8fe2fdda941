/*
 * Keeps the signed-in user's state in the private "userinfo" SharedPreferences file. login stores
 * the mobile and token from a server JSON reply, setIdentity and the setters store the role and
 * the security-code flag, and the gesture methods store and compare an MD5 hex digest of the
 * gesture string. Every method reopens the same preferences file through AppApplication, so the
 * singleton holds no state and all values are shared with any other code that uses that file.
 * isLogin reports true only once login has stored both credentials and saveGesture has stored a
 * gesture, and clear wipes all of them at once.
 */
package co.alrorex.comm.reconstruction.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import co.alrorex.comm.AppApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlrorexUserManager {

	public static final int GESTURE = 1;
	public static final int SECURITY = 2;
	public static final int INIT = 0;

	public static final int IDENTITY_UNKNOW = 0;
	public static final int IDENTITY_STUDENT = 1;
	public static final int IDENTITY_WORK_CLASS = 2;

	/**
	 * These header-name strings also serve as preference keys below: HEAD_MOBILE, HEAD_TOKEN,
	 * HEAD_GESTURE, HEAD_IDENTITY and HEAD_SECURITY_CODE all name stored values.
	 */
	public static final String HEAD_MOBILE = "X-User-Mobile";
	public static final String HEAD_TOKEN = "X-User-Token";
	public static final String HEAD_APP_VERSION = "X-App-Version";
	public static final String HEAD_GESTURE = "GesturePwd";
	public static final String HEAD_SOURCE_ID = "X-Source-Id";
	public static final String HEAD_PRODUCT = "X-Product-Code";
	public static final String HEAD_ORIGIN = "X-Origin";
	public static final String HEAD_IDENTITY = "X-User-Identity";
	public static final String HEAD_SECURITY_CODE = "X-User-Security-Code";

	public static final String USER_INFO = "userinfo";
	private static final AlrorexUserManager instance = new AlrorexUserManager();

	private AlrorexUserManager() {
	}

	public static AlrorexUserManager getInstance() {
		return instance;
	}

	/**
	 * Returns false and writes nothing if either key is missing from json, because the exception
	 * skips commit; for example, a reply with X-User-Mobile but no X-User-Token leaves the stored
	 * values unchanged.
	 */
	public boolean login(JSONObject json) {
		boolean success = false;
		try {
			SharedPreferences userinfoPreferences = AppApplication
					.getApplication().getSharedPreferences(USER_INFO,
							Context.MODE_PRIVATE);
			Editor editor = userinfoPreferences.edit();
			editor.putString(HEAD_MOBILE, json.getString(HEAD_MOBILE));
			editor.putString(HEAD_TOKEN, json.getString(HEAD_TOKEN));
			editor.commit();
			success = true;
		} catch (JSONException e) {

		}
		return success;
	}

	/**
	 * Removes every key in the file, including the gesture digest, so isLogin returns false
	 * afterwards.
	 */
	public void clear() {
		SharedPreferences userinfoPreferences = AppApplication
				.getApplication().getSharedPreferences(USER_INFO,
						Context.MODE_PRIVATE);
		Editor editor = userinfoPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * A missing roleType stores IDENTITY_UNKNOW (0), and a roleType that is not an int falls back
	 * to the same value through optInt; the stored security flag is left untouched when
	 * securityCodeFlag is absent.
	 */
	public boolean setIdentity(JSONObject json) {
		boolean success = false;
		try {
			SharedPreferences userinfoPreferences = AppApplication
					.getApplication().getSharedPreferences(USER_INFO,
							Context.MODE_PRIVATE);
			Editor editor = userinfoPreferences.edit();
			int identity = 0;
			if (json.has("roleType")){
				identity = json.optInt("roleType", IDENTITY_UNKNOW);
			}
			if(json.has("securityCodeFlag")){
				// getBoolean throws when securityCodeFlag is present but not a boolean, which
				// skips the commit, stores nothing and returns false.
				editor.putBoolean(AlrorexUserManager.HEAD_SECURITY_CODE, json.getBoolean("securityCodeFlag"));
			}
			editor.putInt(AlrorexUserManager.HEAD_IDENTITY, identity);
			editor.commit();
			success = true;
		} catch (JSONException e) {

		}
		return success;
	}

	public void setIdentityType(int type) {
		SharedPreferences userinfoPreferences = AppApplication.getApplication()
				.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		Editor editor = userinfoPreferences.edit();
		editor.putInt(HEAD_IDENTITY, type);
		editor.commit();
	}

	/**
	 * Reads the role straight from the JSON object without touching preferences; an absent or
	 * unparsable roleType yields IDENTITY_UNKNOW.
	 */
	public int getIdentity(JSONObject json) {
		int identity = IDENTITY_UNKNOW;
		if (json.has("roleType")) {
			try {
				identity = json.getInt("roleType");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return identity;
	}

	/**
	 * Falls back to IDENTITY_STUDENT only when no identity was ever stored; after setIdentity
	 * without a roleType, the stored 0 is returned instead.
	 */
	public int getIdentity() {
		return AppApplication.getApplication()
				.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE)
				.getInt(HEAD_IDENTITY, IDENTITY_STUDENT);
	}

	/**
	 * Returns an empty string, not null, when no mobile is stored.
	 */
	public static String getMobile() {
		return AppApplication.getApplication()
				.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE)
				.getString(HEAD_MOBILE, "");
	}

	public boolean getSecurityCode() {
		return AppApplication.getApplication()
				.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE)
				.getBoolean(HEAD_SECURITY_CODE, false);
	}

	public void setSecurityCode(boolean securityCode) {
		SharedPreferences userinfoPreferences = AppApplication.getApplication()
				.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		Editor editor = userinfoPreferences.edit();
		editor.putBoolean(HEAD_SECURITY_CODE, securityCode);
		editor.commit();
	}

	/**
	 * A presence check only: any stored strings count, including empty ones.
	 */
	public boolean isLogin() {
		SharedPreferences userinfoPreferences = AppApplication
				.getApplication().getSharedPreferences(USER_INFO,
						 Context.MODE_PRIVATE);
		String mobile = userinfoPreferences.getString(HEAD_MOBILE, null);
		String token = userinfoPreferences.getString(HEAD_TOKEN, null);
		String gesturePwd = userinfoPreferences.getString(HEAD_GESTURE, null);
		return mobile != null && token != null && gesturePwd != null;
	}

	public boolean hasGesture(String wpassword) {
		SharedPreferences userinfoPreferences = AppApplication
				.getApplication().getSharedPreferences(USER_INFO,
						 Context.MODE_PRIVATE);
		String gesturePwd = userinfoPreferences.getString(HEAD_GESTURE, null);
		return gesturePwd != null;
	}

	/**
	 * Compares digests, so the raw gesture is never stored or read back; with no stored gesture,
	 * equals(null) is false.
	 */
	public boolean isGestureRight(String wpassword) {
		String password = stringToMD5(wpassword);
		SharedPreferences userinfoPreferences = AppApplication
				.getApplication().getSharedPreferences(USER_INFO,
						 Context.MODE_PRIVATE);
		String gesturePwd = userinfoPreferences.getString(HEAD_GESTURE, null);
		return password != null && password.equals(gesturePwd);
	}

	/**
	 * Overwrites any previous gesture digest.
	 */
	public void saveGesture(String wpassword) {
		String password = stringToMD5(wpassword);
		SharedPreferences userinfoPreferences = AppApplication
				.getApplication().getSharedPreferences(USER_INFO,
						 Context.MODE_PRIVATE);
		Editor editor = userinfoPreferences.edit();
		editor.putString(HEAD_GESTURE, password);
		editor.commit();
	}

	public void resetGesture(String wpassword) {
		SharedPreferences userinfoPreferences = AppApplication
				.getApplication().getSharedPreferences(USER_INFO,
						 Context.MODE_PRIVATE);
		Editor editor = userinfoPreferences.edit();
		editor.remove(HEAD_GESTURE);
		editor.commit();
	}

	/**
	 * Hashing both sides gives the same answer as comparing the raw strings; a null first argument
	 * yields false.
	 */
	public boolean isSameGesture(String password1, String password2) {
		String password = stringToMD5(password1);
		String gesturePwd = stringToMD5(password2);
		return password != null && password.equals(gesturePwd);
	}

	/**
	 * Returns the 16-byte MD5 digest as 32 lowercase hex characters, or null for null input or
	 * when MD5 is unavailable; getBytes uses the platform default charset, so the digest of
	 * non-ASCII input depends on that charset.
	 */
	public static String stringToMD5(String string) {
		if (string == null)
			return null;
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Integer.toHexString drops leading zeros, so byte 0x0a alone would give "a"; the
			// padding turns it into "0a" and keeps every byte at two characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
