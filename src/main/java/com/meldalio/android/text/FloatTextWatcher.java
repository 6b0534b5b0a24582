/*
 * Each finished edit is parsed by FloatParser and handed to afterFloatTextChanged, so empty or
 * invalid text arrives there as 0.
 */
package com.meldalio.android.text;

import android.text.Editable;

public abstract class FloatTextWatcher extends SimpleTextWatcher {
	public abstract void afterFloatTextChanged(float fValue);
	
	@Override
	public void afterTextChanged(Editable s) {
		String sValue = s != null? s.toString() : null;
		float fValue = FloatParser.parse(sValue);
		afterFloatTextChanged(fValue);
	}
}
