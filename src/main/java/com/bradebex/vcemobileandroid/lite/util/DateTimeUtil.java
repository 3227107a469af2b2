/*
 * Turns a UTC timestamp in the form yyyy-MM-ddTHH:mm:ssZ into the default locale's short date-time
 * text in the device time zone. Input that fails to parse is returned unchanged.
 */
package com.bradebex.vcemobileandroid.lite.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

	public static String getLocalDateTime(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date tempDate = sdf.parse(date);
			date = DateFormat.getInstance().format(tempDate);
		} catch (ParseException ex) {
		}
		return date;
	}

}
