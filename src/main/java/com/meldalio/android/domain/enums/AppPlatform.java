/*
 * String codes for the two app platforms, Android and iOS.
 */
package com.meldalio.android.domain.enums;

public class AppPlatform {
	public static final String ANDROID = "ANDROID";
	public static final String IOS = "IOS";
}
