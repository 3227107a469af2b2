/*
 * A stateful separator whose toString returns an empty string on its first call and the separator
 * on every later call.
 */
package com.bradebex.vcemobileandroid.lite.util;

public class StringsSeparator {

	private final String separator;
	/**
	 * Never reset, so one instance serves a single join.
	 */
	private boolean isFirstIteration = true;

	public StringsSeparator(String separator) {
		this.separator = separator;
	}

	@Override
	public String toString() {
		if (!isFirstIteration) {
			return separator;
		} else {
			isFirstIteration = false;
		}
		return "";
	}
}
