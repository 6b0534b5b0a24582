/*
 * Converts user-typed text to a float, accepting a comma as the decimal separator; null, empty or
 * unparsable input yields 0, and unparsable input is also logged.
 */
package com.meldalio.android.text;

import android.util.Log;

public class FloatParser {
	public static float parse(String sValue) {
		float fValue = 0;
		
		if (sValue != null && sValue.length() > 0) {
			sValue = sValue.replaceAll(",", ".");
			
			try {
				fValue = Float.parseFloat(sValue);
			} catch (NumberFormatException e) {
				Log.e(FloatParser.class.getSimpleName(), "Error parsing string to float: " + sValue, e);
			}
		}
		
		return fValue;
	}
}
