/*
 * Four blood glucose borders, declared from HYPER down to HYPO.
 */
package com.meldalio.android.domain.enums;

public enum BloodGlucoseBoarders {
	HYPER, GOAL_HIGH, GOAL_LOW, HYPO
}
