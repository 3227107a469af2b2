/*
 * Reads facts about the running app from PackageManager: manifest meta-data entries, and the
 * version name, version code and package name. Each call queries the manager again. A
 * NameNotFoundException is swallowed, so the getters fall back to null or 0.
 */
package com.bradebex.vcemobileandroid.lite.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

public class PackageUtil {
	
	public static String getStringMeta(Context context, String metadataName) {
		Bundle metaData = getMetaDataBundle(context);
		// Null both when the app has no meta-data bundle and when the key is absent.
		return metaData == null ? null : metaData.getString(metadataName);
	}

	public static int getIntegerMeta(Context context, String metadataName) {
		Bundle metaData = getMetaDataBundle(context);
		// Bundle.getInt gives 0 for a missing key, so 0 cannot tell an absent entry from a real
		// zero.
		return metaData == null ? 0 : metaData.getInt(metadataName);
	}
	
	public static String getVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo == null ? null : packageInfo.versionName;
	}
	
	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	public static String getBasePackageName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo == null ? null : packageInfo.packageName;
	}

	private static Bundle getMetaDataBundle(Context context) {
		Bundle metaData = null;
		try {
			ApplicationInfo info =
				context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
				// metaData can itself be null when the manifest declares no meta-data, which the
				// callers above handle.
				metaData = info.metaData;
		} catch (NameNotFoundException e) {
		}
		return metaData;
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			// Flags 0 request only the basic PackageInfo, which already holds the version name,
			// version code and package name.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
		}
		return packageInfo;
	}

}
