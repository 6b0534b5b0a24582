/*
 * String codes for a challenge's status: won, lost or running.
 */
package com.meldalio.android.domain.enums;

public class ChallengeStatus {
	public static final String WON = "WON";
	public static final String LOST = "LOST";
	public static final String RUNNING = "RUNNING";
}
