/*
 * Formats nullable numbers as display strings, returning null when the input is missing or
 * unusable.
 */
package com.meldalio.android.util;

public class TextUtil {
	public static String getDurationString(Integer duration) {
		if ((duration == null) || (duration.equals(0))) {
			return null;
		} else {
			// Integer division drops the leftover seconds, so 5430 becomes 90 whole minutes and is
			// shown as 1:30.
			Integer totalMinutes = duration / 60;
			int hours = totalMinutes / 60;
			int mins = totalMinutes % 60;
			
			return String.format("%d:%02d", hours, mins);
		}
	}
	
	public static String getPercentageString(Float percentage) {
		if ((percentage == null) || (percentage.isNaN())) {
			return null;
		} else {
			// The cast truncates toward zero, so 0.456 gives "45%".
			int intPercentage = (int) (percentage * 100f);
			return intPercentage + "%";
		}
	}
}
