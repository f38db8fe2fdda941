// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): Umeng's update server is not available here,
// so a check asks the update server's stand-in (at the setting that com.umeng.common.StandinClient reads) for the
// latest version code on offer. When it is newer than the app's own, a plain update dialog shows; its update button
// (status 5) and its ignore button (status 6) call the registered dialog listener. Nothing is downloaded. With no
// server set, or nothing newer on offer, there is no update and no dialog.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.common.StandinClient;

import org.json.JSONObject;

public class UmengUpdateAgent {

	static final int STATUS_UPDATE = 5;
	static final int STATUS_IGNORE = 6;

	private static boolean checkConfig;
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateCheckConfig(boolean check) {
		checkConfig = check;
	}

	public static void update(final Context context) {
		final String server = StandinClient.server(context);
		if (server == null) {
			Log.i("UmengUpdateAgent", "update check: no update server set, no update");
			return;
		}
		final int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject offer = StandinClient.get(server, "/update");
				final int latest = offer == null ? 0 : offer.optInt("version_code");
				if (latest <= versionCode) {
					Log.i("UmengUpdateAgent", "update check: no update");
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						showDialog(context, latest);
					}
				});
			}
		}, "umeng-update").start();
	}

	private static void showDialog(Context context, int latest) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("新版本（" + latest + "）可以更新了")
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clicked(STATUS_UPDATE);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clicked(STATUS_IGNORE);
					}
				}).show();
	}

	private static void clicked(int status) {
		if (dialogListener != null) {
			dialogListener.onClick(status);
		}
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}
}
