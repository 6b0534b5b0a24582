/*
 * Shows an error on an EditText when its number falls outside the inclusive range min..max, using
 * two messages loaded from string resources. Validation runs once at construction and again after
 * every edit. The error is cleared when the field becomes empty.
 */
package com.meldalio.android.text;

import android.content.Context;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;

public class ValidateFloatTextWatcher extends SimpleTextWatcher {
	private EditText editText;
	private float min;
	private float max;
	
	private String toLowText;
	private String toHighText;
	
	public ValidateFloatTextWatcher(Context context, EditText editText, float min, float max, int toLowTextId, int toHighTextId) {
		if (min > max)
			throw new IllegalArgumentException("Minimum can NOT be bigger then maximum");
		
		this.editText = editText;
		this.min = min;
		this.max = max;
		
		this.toLowText = context.getString(toLowTextId);
		this.toHighText = context.getString(toHighTextId);
				
		// Validates the text already in the field, so a preset out-of-range value is flagged at
		// once.
		afterTextChanged(editText.getText());
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String sValue = s != null? s.toString() : null;
		Float fValue = null;
		
		if (sValue != null && sValue.length() > 0) {
			sValue = sValue.replaceAll(",", ".");

			try {
				fValue = Float.parseFloat(sValue);
			} catch (NumberFormatException e) {
				Log.e(ValidateFloatTextWatcher.class.getSimpleName(), "Error parsing string to float: " + sValue, e);
			}
			
			// unparsable input (e.g. a lone "-") is not range checked
			if (fValue != null) {
				// A comma is read as a decimal point: with min 0 and max 10, "12,5" becomes 12.5
				// and gets toHighText, while the bounds themselves pass.
				if (fValue > this.max) {
					editText.setError(toHighText);
				} else if (fValue < this.min) {
					editText.setError(toLowText);
				}
			}
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
		String text = null;
		
		if(editText != null)
			text = editText.getText().toString();
		if(text == null || text.equals(""))
			editText.setError(null);

		super.onTextChanged(s, start, before, count);
	}
}
