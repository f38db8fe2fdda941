package info.ralrovan.personalsocialreport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import info.ralrovan.personalsocialreport.other.MessageDialog;

/**
 * Small UI helpers of the SDK screen.
 */
public class ViewTools {

	/** Shows the message in the SDK's one-button dialog; nothing when the activity is closing. */
	public static void showInfoDialog(Context context, String message) {
		if (context == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new MessageDialog(context).showMessage(message == null ? "" : message);
	}

	public static void showToast(Context context, String message) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** Opens the address in the browser. */
	public static void openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			LOG.e("ViewTools", "cannot open " + url);
		}
	}
}
