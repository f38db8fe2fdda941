package co.alrorex.comm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorreren.android.sdk.DeviceManager;
import co.alrorex.comm.AppApplication;
import co.alrorex.comm.AppManager;
import co.alrorex.comm.activity.RegActivity;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.reconstruction.data.AlrorexCacheManager;
import co.alrorex.uledai.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Shared UI helpers (toasts, dialogs, soft keyboard), input checks, device facts and logout.
 */
public class Helper {

	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a message with one confirm button; a null or empty title shows none.
	 */
	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.Helper_dialog_message_PositiveButton, null);
		if (title != null && !title.isEmpty()) {
			builder.setTitle(title);
		}
		builder.create().show();
	}

	/**
	 * Builds, without showing, the dialog of layout alert_dialog: an icon (none for iconRes ≤ 0),
	 * the text, the confirm button labelled button and, if showCancel, the cancel button. Both
	 * buttons hand their view to the listener, which decides what closes the dialog.
	 */
	public static AlertDialog showAlertDialog(Context context, int iconRes, String text,
			String button, boolean showCancel, final View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_alert_icon);
		if (iconRes > 0) {
			icon.setImageResource(iconRes);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.tv_alert_text)).setText(text);
		Button ok = (Button) view.findViewById(R.id.btn_alert_ok);
		ok.setText(button);
		ok.setOnClickListener(listener);
		View cancel = view.findViewById(R.id.btn_alert_cancel);
		cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(listener);
		return new AlertDialog.Builder(context).setView(view).create();
	}

	/**
	 * Shows a message whose confirm button runs the listener.
	 */
	public static void showConfimDialog(Context context, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.Helper_dialog_message_PositiveButton, listener)
				.create().show();
	}

	/**
	 * Asks the visitor to log in first; confirming opens the register/login screen.
	 */
	public static void showLoginDialog(final Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.Helper_dialog_message_login_first)
				.setPositiveButton(R.string.Helper_dialog_message_PositiveButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RegActivity.launch(context);
							}
						})
				.setNegativeButton(R.string.Helper_dialog_message_NegativeButton, null).create()
				.show();
	}

	/**
	 * A progress dialog that is not shown yet; a null message gives the common one.
	 */
	public static ProgressDialog getCommonProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message != null ? message
				: context.getString(R.string.Helper_progress_dialog_message));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void closeSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * True when the text is one or more Chinese characters and nothing else.
	 */
	public static boolean checkchina(Context context, String text) {
		return text != null && CHINESE.matcher(text).matches();
	}

	/**
	 * True for an 11-digit mainland mobile number.
	 */
	public static boolean checktel(Context context, String tel) {
		return tel != null && MOBILE.matcher(tel).matches();
	}

	/**
	 * True for 16 to 19 digits whose Luhn check digit is right.
	 */
	public static boolean checkbankcard(String cardNumber) {
		if (cardNumber == null || !cardNumber.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = cardNumber.length() - 1, pos = 0; i >= 0; i--, pos++) {
			int digit = cardNumber.charAt(i) - '0';
			if (pos % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/**
	 * Two decimals, e.g. 1234.5 gives "1234.50".
	 */
	public static String doubleFormat(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Number of contacts in the phone book; 0 when it cannot be read.
	 */
	public static int getPhoneContacts(Context context) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID }, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Fills the device facts a loan application sends: model, OS version, UUID, MAC, IP and the
	 * device fingerprint of the device SDK.
	 */
	public static void getDeviceInfo(Context context) {
		AppApplication.device_model = Build.MODEL;
		AppApplication.os_version = Build.VERSION.RELEASE;
		AppApplication.uuid = getUuid(context);
		AppApplication.mac = getMac(context);
		AppApplication.ip = getIp();
		AppApplication.fm = DeviceManager.getFingerprint();
	}

	/**
	 * A UUID built from the Android id and, where readable, the device id and SIM serial.
	 */
	private static String getUuid(Context context) {
		String device = "";
		String serial = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			device = String.valueOf(tm.getDeviceId());
			serial = String.valueOf(tm.getSimSerialNumber());
		} catch (Exception e) {
			// no phone-state permission or no telephony: the Android id alone
		}
		ContentResolver resolver = context.getContentResolver();
		String androidId = String.valueOf(Settings.Secure.getString(resolver,
				Settings.Secure.ANDROID_ID));
		return new UUID(androidId.hashCode(), ((long) device.hashCode() << 32)
				| (serial.hashCode() & 0xffffffffL)).toString();
	}

	private static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first IPv4 address that is not a loopback one; null when there is none.
	 */
	private static String getIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Ends the local session: forgets the login and every cached answer, closes all screens and
	 * opens the register/login screen. A null context uses the application.
	 */
	public static void logout(Context context) {
		AlrorexUserManager.getInstance().clear();
		AlrorexCacheManager.getInstance().clear();
		Context starter = context != null ? context : AppApplication.getAppContext();
		Intent intent = new Intent(starter, RegActivity.class);
		if (!(starter instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		starter.startActivity(intent);
		AppManager.getAppManager().finishAllActivity();
	}

}
