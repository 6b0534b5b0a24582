/*
 * Lets a TextView take a font asset and an all-caps flag from XML through the CustomFontTextView
 * styleable; both attribute constructors go through setCustomFont, the setText override
 * upper-cases text while the flag is on, and onMeasure grows the height when font spacing exceeds
 * line height.
 */
package com.meldalio.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldalio.android.R;
import com.meldalio.android.text.Typefaces;

public class CustomFontTextView extends TextView {
	private boolean mAllCaps;

	public CustomFontTextView(Context context) {
		super(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	public void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		// index 0: font asset name, index 1: all caps flag
		String customFont = a.getString(0);

		mAllCaps = a.getBoolean(1, false);

		a.recycle();
		// Text assigned during the superclass constructor skipped upper-casing because mAllCaps
		// was still false, so it is reapplied here.
		if (mAllCaps) {
			setText(getText());
		}

		if (customFont != null) {
			setCustomFont(ctx, customFont);
		}
	}

	public void setCustomFont(Context ctx, String asset) {
		Typeface tf = Typefaces.get(ctx, asset);
		// Skips the call when loading returned null or this exact Typeface instance is already
		// set.
		if (tf != null && getTypeface() != tf) {
			setTypeface(tf);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText((mAllCaps && text != null) ? text.toString().toUpperCase() : text, type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		//HACK: needed for some custom fonts - otherwise the text is truncated
		int truncatedHeight = getPaint().getFontMetricsInt(null) - getLineHeight();
		// With line spacing 30 and line height 28, 2 pixels are added; the width stays as
		// measured.
		if (truncatedHeight > 0) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + truncatedHeight);
		}
	}
}
