/*
 * Five data quality grades as string codes, declared from AWESOME down to HORRIBLE.
 */
package com.meldalio.android.domain.enums;

public class DataQuality {
	public static final String AWESOME = "AWESOME";
	public static final String GREAT = "GREAT";
	public static final String GOOD = "GOOD";
	public static final String FAIR = "FAIR";
	public static final String HORRIBLE = "HORRIBLE";
}
