package info.ralrovan.personalsocialreport.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Facts about the app and the device sent with every vendor request. Every getter returns a
 * non-null text and never throws: a fact the app may not read (no phone permission, no SIM) comes
 * back as a fallback or "".
 */
public class PhoneTools {

	/** Name of the manifest meta-data (under application) that holds the SDK's app key. */
	public static final String APP_KEY_META_DATA = "KC_PSR_APPKEY";

	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			CharSequence label = pm.getApplicationLabel(info);
			return label == null ? "" : label.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(APP_KEY_META_DATA) != null) {
				return String.valueOf(metaData.get(APP_KEY_META_DATA));
			}
		} catch (Exception e) {
			LOG.e("PhoneTools", "no app key meta-data");
		}
		return "";
	}

	public static String getDeviceID(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// SecurityException without READ_PHONE_STATE (always on Android 10 and later)
		}
		if (TextUtils.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		return TextUtils.isEmpty(id) ? "unknown" : id;
	}

	public static String getProvidersName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String name = tm.getSimOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	private static String getNetworkOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			return operator == null ? "" : operator;
		} catch (Exception e) {
			return "";
		}
	}

	/** Mobile country code: the first three digits of the network operator. */
	public static String getMCC(Context context) {
		String operator = getNetworkOperator(context);
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	/** Mobile network code: the digits after the country code. */
	public static String getMNC(Context context) {
		String operator = getNetworkOperator(context);
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	public static String getModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/** "wifi", "mobile" (or another connection type name in lower case), or "none". */
	public static String getNetWork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "mobile";
			}
			String name = info.getTypeName();
			return name == null ? "none" : name.toLowerCase();
		} catch (Exception e) {
			return "none";
		}
	}
}
