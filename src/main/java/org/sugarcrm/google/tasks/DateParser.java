/*
 * Converts times in both directions through java.util.Date, always formatting and parsing the
 * server side in GMT. The RFC 3339 side may carry any offset; it is normalised to GMT on the way
 * in and written as GMT on the way out.
 */
package org.sugarcrm.google.tasks;

import com.google.api.client.util.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Converts between the CRM server's "yyyy-MM-dd HH:mm:ss" times, which are in GMT, and the RFC 3339
 * times of Google Tasks.
 */
public class DateParser {

	/**
	 * A fresh formatter per call, because SimpleDateFormat keeps mutable state and is not safe to
	 * share between threads.
	 */
	private static SimpleDateFormat serverFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/** "2026-12-15 10:30:00" gives "2026-12-15T10:30:00.000Z". */
	public static String toRfc3339(String serverTime) {
		try {
			return new DateTime(serverFormat().parse(serverTime), TimeZone.getTimeZone("GMT")).toStringRfc3339();
		} catch (ParseException e) {
			// A malformed server time becomes an unchecked exception carrying the offending text.
			throw new IllegalArgumentException(serverTime, e);
		}
	}

	/** "2026-12-15T11:30:00.000+01:00" gives "2026-12-15 10:30:00". */
	public static String fromRfc3339(String rfc3339) {
		return serverFormat().format(new java.util.Date(DateTime.parseRfc3339(rfc3339).getValue()));
	}
}
