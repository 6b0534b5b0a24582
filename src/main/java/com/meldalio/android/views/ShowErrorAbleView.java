package com.meldalio.android.views;

/**
 * Views that can be asked to show an error on themselves.
 */
public interface ShowErrorAbleView {
	/**
	 * @param tryToDisplayError
	 *            if this is true, the view should try to display an error
	 */
	void showError(boolean tryToDisplayError);
}
