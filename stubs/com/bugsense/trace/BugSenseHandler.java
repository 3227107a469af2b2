// Stands in for the BugSense crash-report SDK; the service is not rebuilt, so the session start does nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
