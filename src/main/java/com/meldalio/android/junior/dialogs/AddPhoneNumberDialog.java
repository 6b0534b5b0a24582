/*
 * Asks a user who has no phone number to enter one, sends it to the backend with the user's other
 * details, and stores the returned user locally. The AlertDialog built in the constructor appears
 * only through show(), which also gives the OK button its validating behaviour, so nothing is sent
 * unless show() is called. A valid number leads through sendUser to saveUser, which dismisses the
 * dialog and hands the updated user to the listener. A failed request ends in one of three error
 * dialogs instead.
 */
package com.meldalio.android.junior.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalio.android.domain.User;
import com.meldalio.android.domain.UserInput;
import com.meldalio.android.domain.wrapper.UserInputWrapper;
import com.meldalio.android.domain.wrapper.UserWrapper;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.net.RestTask;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class AddPhoneNumberDialog implements DialogInterface {

	/**
	 * Host activity. It supplies the layout inflater, strings, database helper, and the finishing
	 * check used by cancel and dismiss.
	 */
	private BaseActivity activity;
	/**
	 * Replaced by the user returned from the backend after a successful save.
	 */
	private User user;

	private Dialog dialog;

	private EditText editPhone;
	private OnPhoneNumberSavedListener listener;

	public AddPhoneNumberDialog(BaseActivity activity, User user) {
		this.activity = activity;
		this.user = user;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getText(R.string.phonenumber));

		View view = activity.getLayoutInflater().inflate(R.layout.dialog_add_phone_number, null);
		editPhone = (EditText) view.findViewById(R.id.edit_phone);

		TextView tv = (TextView) view.findViewById(R.id.text_message);
		tv.setText(String.format(activity.getString(R.string.no_phone_number_text), user.getFirstName()));

		dialog = builder.setView(view) //
				.setPositiveButton(R.string.ok, null) //
				.setNegativeButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	public AddPhoneNumberDialog setOnPhoneNumberSavedListener(OnPhoneNumberSavedListener listener) {
		this.listener = listener;
		return this;
	}

	private boolean validate() {
		boolean isValid = true;
		Editable editable = editPhone.getText();
		// A null or non-global number marks the field with an error and returns false. A valid
		// number clears any earlier error.
		if (editable == null || !PhoneNumberUtils.isGlobalPhoneNumber(editable.toString())) {
			editPhone.setError(activity.getText(R.string.phonenumber_invalid));
			isValid = false;
		} else {
			editPhone.setError(null);
		}
		return isValid;
	}

	private void sendUser() {
		// Every field except the phone number is copied from the current user, so the PUT sends
		// the whole profile.
		UserInput userInput = new UserInput();
		userInput.setEmailAddress(user.getEmailAddress());
		userInput.setPhoneNumber(editPhone.getText().toString());
		userInput.setCompanionName(user.getCompanionName());
		userInput.setFirstName(user.getFirstName());
		userInput.setLastName(user.getLastName());

		UserInputWrapper uiw = new UserInputWrapper(userInput);

		new RestTask.Builder<UserWrapper>(activity, UserWrapper.class, HttpMethod.PUT, R.string.default_backend_url) //
				.setCredentials(user.getEmailAddress(), user.getPassword()) //
				.setSendObject(uiw) //
				.setId(user.getEmailAddress()) //
				.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

					@Override
					public void onPostExecute(HttpStatus status, Object result, Exception exception) {
						if (HttpStatus.OK.equals(status)) {
							UserWrapper uw = (UserWrapper) result;
							User tmpUser = uw.getUser();

							// The locally kept password is copied onto the returned user before it
							// replaces the field, so the replacement keeps the credentials used
							// for this request.
							tmpUser.setPassword(user.getPassword());
							user = tmpUser;

							saveUser();
						} else {
							showErrorDialog(status, exception);
						}

					}
				}) //
				.build().execute();
	}

	private void saveUser() {
		// A database failure is only logged. The dialog still closes, and the listener still
		// receives the new user.
		try {
			activity.getDataBaseHelper().getUserDao().saveUser(user);
		} catch (SQLException e) {
			Log.e(AddPhoneNumberDialog.class.getSimpleName(), "Error while saving user to db.", e);
		}

		// show() already dismissed the dialog before sending, so this call normally finds it
		// hidden and does nothing.
		dismiss();

		if (listener != null) {
			listener.onPhoneNumberSaved(this.user);
		}
	}

	private void showErrorDialog(HttpStatus status, Exception exception) {
		// A 401 status gets the unauthorized dialog. An UnknownHostException or SocketException
		// cause gets the no-network dialog. Anything else, including a null exception, gets the
		// generic error dialog.
		if (status == HttpStatus.UNAUTHORIZED) {
			Dialogs.showUnauthorizedDialog(activity);
		} else if (exception != null && (exception.getCause() instanceof UnknownHostException || exception.getCause() instanceof SocketException)) {
			Dialogs.showNoNetworkConnectionDialog(activity, R.string.change_settings_requires_internet_access);
		} else {
			Dialogs.showUnknownErrorDialog(activity, status, exception);
		}

	}

	public void show() {
		// An AlertDialog's buttons exist only once it is shown, so the listener below is attached
		// after show() rather than in the constructor.
		dialog.show();
		// The button's own listener keeps the dialog open, with its error, until the number is
		// valid. Nothing is sent before.
		((AlertDialog) dialog).getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validate()) {
					dialog.dismiss();
					sendUser();
				}
			}
		});
	}

	@Override
	public void cancel() {
		// Calls made after the activity starts finishing, or while the dialog is hidden, do
		// nothing.
		if (!activity.isFinishing() && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public void dismiss() {
		if (!activity.isFinishing() && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface OnPhoneNumberSavedListener {
		public void onPhoneNumberSaved(User user);
	}
}
