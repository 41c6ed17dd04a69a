/*
 * Loads the package info, manifest meta-data and launcher label into static fields, which stay
 * null until init has run.
 */
package com.norremex.app;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 应用信息：名称、清单中的 meta-data 与包信息，启动时由 MainActivity 读取一次。
 */
public class AppInfo {
	private static final String TAG = "AppInfo";

	public static String AppName;
	public static Bundle MetaData;
	public static PackageInfo PkgInfo;

	public static void init(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		try {
			PkgInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			// The meta-data Bundle is null when the manifest declares none.
			MetaData = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "读取应用信息失败: " + e.getMessage());
		}
		// Outside the try, so the label is still set when the package lookup fails.
		AppName = activity.getApplicationInfo().loadLabel(pm).toString();
	}
}
