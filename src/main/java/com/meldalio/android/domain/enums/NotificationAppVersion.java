/*
 * String codes for the two notification app versions, V1 and V2.
 */
package com.meldalio.android.domain.enums;

public class NotificationAppVersion {
	public static final String V1 = "V1";
	public static final String V2 = "V2";
}
