/*
 * Integer codes 0 to 3 marking a log entry's change state.
 */
package com.meldalio.android.domain.enums;

public class LogEntryStatus {
	public static final int UNCHANGED = 0;
	public static final int NEW = 1;
	public static final int UPDATED = 2;
	public static final int DELETED = 3;
}
