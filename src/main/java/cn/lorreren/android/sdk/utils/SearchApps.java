/*
 * Reports which of four fixed package names are installed, returning each match as its array index
 * written as a string, "0" to "3".
 */
package cn.lorreren.android.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class SearchApps {

	private Context context;
	private PackageManager packageManager;
	private List installedPackages;
	private final String[] devPackageNames = { "com.example.android.apis",
			"com.android.customlocale2", "com.android.development_settings",
			"com.android.development" };

	public SearchApps(Context context) {
		this.context = context;
		packageManager = this.context.getPackageManager();
		// The installed list is read only once here, so packages installed later are not seen by
		// getApkInfo.
		installedPackages = packageManager.getInstalledPackages(0);
	}

	/**
	 * Every installed package is compared with all four names in turn. If none are installed the
	 * list is empty. For example, if only the third name is installed, the result is ["2"].
	 */
	public List getApkInfo() {

		List Lis_type = new ArrayList();

		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = (PackageInfo) installedPackages.get(i);
			String tmpPName = packageInfo.applicationInfo.packageName;
			if (tmpPName.equals(devPackageNames[0]))
				Lis_type.add("0");
			if (tmpPName.equals(devPackageNames[1]))
				Lis_type.add("1");
			if (tmpPName.equals(devPackageNames[2]))
				Lis_type.add("2");

			if (tmpPName.equals(devPackageNames[3]))
				Lis_type.add("3");
		}

		return Lis_type;

	}

}
