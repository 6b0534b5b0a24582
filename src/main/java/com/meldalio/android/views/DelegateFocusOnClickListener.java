/*
 * Moves focus to a view found inside the clicked view, by tag when a tag was given or otherwise by
 * resource id, opens the soft keyboard if that view is an EditText, then forwards the click to an
 * optional wrapped listener.
 */
package com.meldalio.android.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meldalio.android.util.MLog;

public class DelegateFocusOnClickListener implements View.OnClickListener {

	private int resourceId;
	private Object tag;
	private View.OnClickListener onClickListener;

	public DelegateFocusOnClickListener(int resourceId) {
		this.resourceId = resourceId;
	}

	public DelegateFocusOnClickListener(Object tag) {
		this.tag = tag;
	}

	public DelegateFocusOnClickListener(int resourceId, View.OnClickListener onClickListener) {
		this.resourceId = resourceId;
		this.onClickListener = onClickListener;
	}

	public DelegateFocusOnClickListener(Object tag, View.OnClickListener onClickListener) {
		this.tag = tag;
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		MLog.v("DelegateFocusOnClickListener", "onClick, v:" + v);
		View view;
		// A non-null tag wins over resourceId; the target must be the clicked view or one of its
		// descendants.
		if (tag != null) {
			view = v.findViewWithTag(tag);
		} else {
			view = v.findViewById(resourceId);
		}
		view.requestFocus();

		Context context = view.getContext();
		if (view instanceof EditText) {
			MLog.v("DelegateFocusOnClickListener", "show keyboard");
			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		// The wrapped listener receives the clicked view, not the focused one.
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
	}

}
