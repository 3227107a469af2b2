package com.bradebex.vcemobileandroid.lite.util;

public class ColorUtil {

	public static String colorToHtmlColor(int color) {
		// The alpha byte is set so the string always has eight digits, then dropped: 0xFF336699
		// and 0x00336699 both give #336699.
		String htmlColor = Integer.toHexString(color | 0xFF000000);
		return "#" + htmlColor.substring(2);
	}

}
