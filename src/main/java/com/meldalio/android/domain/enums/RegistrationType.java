/*
 * String codes for three registration types: junior kid, junior parent and companion.
 */
package com.meldalio.android.domain.enums;

public class RegistrationType {
	public static final String JUNIOR_KID = "JUNIOR_KID";
	public static final String JUNIOR_PARENT = "JUNIOR_PARENT";
	public static final String COMPANION = "COMPANION";
}
