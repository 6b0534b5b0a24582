/*
 * Puts the app's alerts and overlays on an activity. Error texts all go through showErrorDialog
 * into the private showMessageDialog, which always builds a plain alert with one OK button. The
 * password prompt reuses the login layout and hands the typed password to LoginHelper. The bubble
 * and image dialogs fill the screen with a translucent theme and close on a tap. Every dialog is
 * created and shown at once, and none is kept or returned, so callers cannot dismiss one later.
 */
package com.meldalio.android.junior.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.login.LoginHelper;
import com.meldalio.android.util.ImageLoaderHelper;
import com.meldalio.android.util.MLog;

import org.springframework.http.HttpStatus;

/**
 * The app's common dialogs. None of them is shown while the activity is finishing.
 */
public class Dialogs {

	private static final String TAG = "Dialogs";

	public static void showErrorDialog(Activity activity, int messageResId) {
		// The title is always the general error string. getText keeps any styling the string
		// resource carries, which is why the message is passed on as a CharSequence.
		showMessageDialog(activity, R.string.error, activity.getText(messageResId));
	}

	/**
	 * @param status null when no response came
	 */
	public static void showUnknownErrorDialog(Activity activity, HttpStatus status, Exception exception) {
		// The status and exception go only to the log. The user sees the same generic text for
		// every cause, and a missing response logs as "HttpStatus: null".
		MLog.e(TAG, "Unknown error, HttpStatus: " + status, exception);
		showErrorDialog(activity, R.string.unkown_error_occurred_pleas_retry_later);
	}

	/**
	 * @param messageResId 0 for the general text
	 */
	public static void showNoNetworkConnectionDialog(Activity activity, int messageResId) {
		// For example, 0 shows no_internet_connection, and any other id is shown as given.
		showErrorDialog(activity, messageResId != 0 ? messageResId : R.string.no_internet_connection);
	}

	public static void showUnauthorizedDialog(Activity activity) {
		showErrorDialog(activity, R.string.username_or_password_dont_fit_to_any_account);
	}

	/**
	 * Asks for the password of the current user, which may have been changed on another device,
	 * and logs in again with it.
	 */
	public static void showEnterChangedPasswordDialog(final BaseActivity activity, final boolean syncData) {
		// Checked here as well, because this method builds its own AlertDialog instead of going
		// through showMessageDialog.
		if (activity.isFinishing()) {
			return;
		}
		// The layout is inflated without a parent because setView attaches it to the dialog. The
		// view is captured so the click listener can read the password field later.
		final View view = activity.getLayoutInflater().inflate(R.layout.dialog_login, null);
		((TextView) view.findViewById(R.id.text_message)).setText(R.string.has_your_password_changed);
		// The negative button has no listener, so Cancel only closes the dialog and no login
		// happens.
		new AlertDialog.Builder(activity)
			.setTitle(R.string.login)
			.setView(view)
			.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed before the new login starts, so it does not stay on
					// screen while the request runs.
					dialog.dismiss();
					Editable editable = ((EditText) view.findViewById(R.id.edit_password)).getText();
					// An empty field still starts a login with an empty password. Only a null
					// Editable turns into null, and syncData is passed through unchanged.
					new LoginHelper(activity).reLoginCurrentUser(null,
							editable != null ? editable.toString() : null, syncData);
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create().show();
	}

	/**
	 * Shows a help text on a bubble.
	 *
	 * @param bubbleResId the bubble's background
	 * @param imageResId 0, as every caller passes: the bubble has no image
	 */
	public static void showBubbleDialog(Activity activity, int textResId, int bubbleResId, int imageResId) {
		if (activity.isFinishing()) {
			return;
		}
		// The translucent, title-less theme lets the bubble float over the activity instead of
		// sitting in a framed window.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_bubble);
		TextView text = (TextView) dialog.findViewById(R.id.text_bubble);
		text.setText(textResId);
		text.setBackgroundResource(bubbleResId);
		// The listener sits on the layout's outer container, so a tap anywhere on the overlay
		// closes the bubble, not just a tap on the text.
		dialog.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showImageDialog(Activity activity, String imageId, ImageLoaderHelper imageLoaderHelper) {
		if (activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_image);
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		// Loading is handed to ImageLoaderHelper before show(). Only a tap on the image itself
		// closes this dialog.
		imageLoaderHelper.displayImage(imageId, image, null, null);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shared end point of every error dialog. The OK button has no listener, so it only dismisses.
	 */
	private static void showMessageDialog(Activity activity, int titleResId, CharSequence message) {
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle(titleResId)
			.setMessage(message)
			.setNeutralButton(R.string.ok, null)
			.create().show();
	}
}
