/*
 * Looks up a resource id by name and resource type in the package named by the "ITK_PACKAGE"
 * manifest meta-data, or in the app's own package when that entry is missing.
 */
package com.solrinor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MResource {
	/**
	 * 通过资源名称获取资源ID
	 *
	 * @param context
	 * @param className
	 * @param name
	 * @return
	 */
	public static int getIdByName(Context context, String className, String name) {
		PackageManager pManager = context.getPackageManager();
		String packageName = null;
		try {
			ApplicationInfo appInfo = pManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure here, including absent meta-data, falls back to the app's own package
			// name.
			packageName = appInfo.metaData.getCharSequence("ITK_PACKAGE").toString();
		} catch (Exception e) {
			packageName = context.getPackageName();
		}
		int mId = 0;
		try {
			// getIdentifier returns 0 when nothing matches, so 0 means not found.
			mId = context.getResources().getIdentifier(name, className, packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mId;

	}
}
