package com.meldalio.android.junior;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.meldalio.android.databae.DatabaseHelper;

/**
 * Base for the app's fragments. It can defer setUpControls() until the view exists, and it exposes
 * the database helper and view lookup.
 */
public abstract class BaseFragment extends android.support.v4.app.Fragment {
    private static final String TAG = "BaseFragment";

	public final String EXTRA_LOG_ENTRY_ID = "EXTRA_LOG_ENTRY_ID";

	private boolean executeSetUpControlInOnResume = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Set by checkedSetupControls() when no view existed yet. The call is posted so it runs
		// after the view hierarchy is attached, and the flag is cleared so each deferral runs only
		// once.
		if(executeSetUpControlInOnResume) {
			this.getView().post(new Runnable() {
				@Override
				public void run() {
					setUpControls();
				}
			});
			executeSetUpControlInOnResume = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This method is responsible to set the different values to controls view when the activity is created and when the entry to edit is changed.
	 */
	protected abstract void setUpControls();

	/**
	 * checks if a {@link View} is available and only calls {@link BaseFragment#setUpControls()} in that case. If no
	 * {@link View} is available yet, a call to {@link BaseFragment#setUpControls()} is done when the activity is
	 * resumed. Because the current
	 * {@link View} is not guaranteed, to be replaced yet. Example: an activity calls {@link Activity#setContentView(int)}
	 * with a fragment as content. In {@link Activity#onResume()} the child fragments receive their
	 * {@link Fragment#onResume()}. at this point, the parent activity has not set its content view yet. A view lookup
	 * would then cause a NPE. Note: this method is typically used from {@link Fragment#onActivityCreated(Bundle)} and
	 * should therefore never be called manually from outside a fragment itself.
	 */
	protected void checkedSetupControls() {
		// A later call made while a view exists also cancels a pending deferral.
		this.executeSetUpControlInOnResume = getView() == null;
		if (!executeSetUpControlInOnResume) {			
			setUpControls();
		}
	}	

	protected DatabaseHelper getDataBaseHelper() {
		// Requires an attached activity whose application is a JuniorApplication.
		final JuniorApplication application = (JuniorApplication) getActivity()
				.getApplication();
		return application.getDataBaseHelper();
	}

	/**
	 * Finds {@link View}. Shortcut for {@link #getView()}.{link
	 * {@link View#findViewById(int)}
	 * 
	 * @param viewId
	 *            the id of the view
	 * @return the view
	 */
	protected View findViewById(int viewId) {
		// Throws NullPointerException while getView() is null, before onCreateView or after the
		// view is destroyed.
		return getView().findViewById(viewId);
	}

}
