/*
 * Formats a date as year-month-day with a new formatter per call; Locale.US keeps the digits ASCII
 * whatever the device language.
 */
package com.pribetia.levelreading.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** yyyy-MM-dd */
	public static String toDefDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
}
