// Stands in for the Crittercism crash-report SDK; the service is not rebuilt, so init does nothing.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    public static void init(Context context, String appId) {
    }
}
