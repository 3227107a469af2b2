/*
 * Keeps one process-wide NanoHTTPD server on an OS-chosen port, built with the app cache
 * directory. initialize creates it once, getPort gives its port or -1, and shutdown stops and
 * clears it so initialize can create another.
 */
package com.bradebex.vcemobileandroid.lite.webserver;

import android.content.Context;

import java.io.IOException;

public class WebServer extends NanoHTTPD {
	private static volatile WebServer instance = null;
	
	public static void initialize(Context context) {
		WebServer localInstance = instance;
		if (localInstance == null) {
			synchronized (WebServer.class) {
				if (instance == null) {
					try {
						// Port 0 lets the OS pick a free port; a bind failure is rethrown as an
						// unchecked exception.
						instance = new WebServer(context, 0);
					} catch (IOException e) {
						throw new RuntimeException(String.format(
							"Can't bind WebServer on OS-suggested port (%s - %s).",
							e.getClass().getSimpleName(), e.getLocalizedMessage()
						));
					}
				}
			}
		}
	}
	
	public static boolean isRunning() {
		return instance != null;
	}
	
	public static void shutdown() {
		if (isRunning()) {
			instance.stop();
			instance = null;
		}
	}
	
	public static int getPort() {
		return isRunning() ? instance.getPortNumber() : -1;
	}
	
	private WebServer(Context context, int port) throws IOException {
		super(port, context.getCacheDir());
	}
}
