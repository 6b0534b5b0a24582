/*
 * String codes for three ratings: nice, boring and great.
 */
package com.meldalio.android.domain.enums;

public class Rating {
  public static final String NICE = "NICE";
  public static final String BORING = "BORING";
  public static final String GREAT = "GREAT";
}
