/*
 * String codes for the two app types, junior and companion.
 */
package com.meldalio.android.domain.enums;

public class AppType {
	public static final String JUNIOR = "JUNIOR";
	public static final String COMPANION = "COMPANION";
}
