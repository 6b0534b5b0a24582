/*
 * Lower-case codes for the two notification token types, dev and prod.
 */
package com.meldalio.android.domain.enums;

public class NotificationTokenType {
	public static final String DEV = "dev";
	public static final String PROD = "prod";
}
