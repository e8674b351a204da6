/*
 * Formats a date with the given pattern in the China locale, building a new formatter on each
 * call.
 */
package cn.sellevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
