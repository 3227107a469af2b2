package com.bradebex.vcemobileandroid.lite.util;

public class ColorUtil {

	public static String colorToHtmlColor(int color) {
		String htmlColor = Integer.toHexString(color);
		// Drops the first two hex digits, the alpha byte, so 0xFF336699 gives #336699.
		return "#" + htmlColor.substring(2);
	}

}
