/*
 * String code for a mentoring type; JUNIOR is the only one.
 */
package com.meldalio.android.domain.enums;

public class MentoringType {
	public static final String JUNIOR = "JUNIOR";

}
