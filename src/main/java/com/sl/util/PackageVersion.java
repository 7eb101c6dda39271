package com.sl.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageVersion {

	/** The app's version name, "" when the package can't be read. */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package data, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
