package com.meldalio.android.util;

import java.util.Calendar;

public class CalendarUtil {

	/**
	 * please note: tme zone offset of the calendar will be added to the given
	 * milliseconds in the calendar
	 * 
	 * @param cal
	 *            calendar including time zone offset
	 * @return epoch day in current time zone (given one)
	 */
	public static int getEpochDayInTimeZone(Calendar cal) {
		// Rounds down, so a local time of -1 s (just before 1970) gives day -1, not 0.
		return (int) Math.floor(getEpochSecondInTimeZone(cal) / (60 * 60 * 24d));
	}

	/**
	 * please note: tme zone offset of the calendar will be added to the given
	 * milliseconds in the calendar
	 * 
	 * @param cal
	 *            calendar including time zone offset
	 * @return unit epoch seconds in current time zone (given one), to get UTC
	 *         epoch seconds subtract time zone offset
	 */
	public static long getEpochSecondInTimeZone(Calendar cal) {
		long time = cal.getTimeInMillis();
		// The offset includes daylight saving at that instant.
		int utcOffset = cal.getTimeZone().getOffset(time);

		// 12:00 UTC with a +2 h offset returns the seconds of 14:00.
		return (time + utcOffset) / 1000;
	}

	/**
	 * @param epochSecondsWithTimeZone
	 *            epoch seconds in current time zone (given one), to get UTC
	 *            epoch seconds subtract time zone offset
	 */
	public static Calendar getCalendarInTimeZone(long epochSecondsWithTimeZone) {
		// Uses the device's default time zone.
		Calendar cal = Calendar.getInstance();

		// The first offset is taken at the local value read as UTC. The second is taken at the
		// estimated UTC instant, which corrects near daylight saving changes. The result reduces
		// to local millis minus corrUtcOffset.
		int utcOffset = cal.getTimeZone().getOffset(
				epochSecondsWithTimeZone * 1000);

		int corrUtcOffset = cal.getTimeZone().getOffset(
				epochSecondsWithTimeZone * 1000 - utcOffset);

		cal.setTimeInMillis(epochSecondsWithTimeZone * 1000 - utcOffset
				+ (utcOffset - corrUtcOffset));

		return cal;
	}

}
