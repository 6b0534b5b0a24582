/*
 * Shows an image as an EditText's empty-field hint: the background is cleared while the field has
 * focus and set to the given drawable when focus leaves an empty field, while other views are
 * ignored.
 */
package com.meldalio.android.junior.listener;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * 
 * Shows a drawable as background of an {@link EditText} while it has no focus and no text.
 *
 */
public class ImageHintOnFocusChangeListener implements View.OnFocusChangeListener{

	int hintImageId;
	
	/**
	 * @param hintImageId The drawable resource id
	 */
	public ImageHintOnFocusChangeListener(int hintImageId)
	{
		this.hintImageId = hintImageId;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v != null && v instanceof EditText)
		{
			EditText editText = (EditText) v;
			if(hasFocus)
			{
				editText.setBackgroundDrawable(null);
			}
			else
			{
				Editable s = editText.getText();
				// Text left in the field keeps the background empty, so the image returns only for
				// an empty field.
				if(s==null || s.length()==0)
				{
					editText.setBackgroundResource(hintImageId);
				}
			}
		}
	}
}
