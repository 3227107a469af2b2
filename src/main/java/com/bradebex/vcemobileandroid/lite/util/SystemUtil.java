/*
 * Two stateless checks on a Context: whether the app was built debuggable, and whether an active
 * network is connected.
 */
package com.bradebex.vcemobileandroid.lite.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtil {

	public static boolean isDebugVersion(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and having no active network both count as not connected.
		NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
