/*
 * Applies a font asset and an optional all-caps mode, read from the CustomFontTextView styleable,
 * to a CheckedTextView; the setText override upper-cases text while mAllCaps is set, and onMeasure
 * adds height when the font's line spacing exceeds the line height.
 */
package com.meldalio.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.meldalio.android.R;
import com.meldalio.android.text.Typefaces;

public class CustomFontCheckedTextView extends CheckedTextView {
	private boolean mAllCaps;

	public CustomFontCheckedTextView(Context context) {
		super(context);
	}

	public CustomFontCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomFontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	protected void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		// index 0: font asset name, index 1: all caps flag
		String customFont = a.getString(0);
		
		mAllCaps = a.getBoolean(1, false);

		a.recycle();
		// The superclass constructor set the XML text before mAllCaps was read, so the text is set
		// again to go through the upper-casing override.
		if (mAllCaps) {
			setText(getText());
		}

		if (customFont != null) {
			setCustomFont(ctx, customFont);
		}
	}

	public void setCustomFont(Context ctx, String asset) {
		Typeface tf = Typefaces.get(ctx, asset);
		// A null typeface or the exact instance already in use leaves the font untouched.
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
		// E.g. line spacing 40 and line height 36 add 4 pixels to the measured height; zero or
		// less leaves it unchanged.
		if (truncatedHeight > 0) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + truncatedHeight);
		}
	}
}
