/*
 * Ends sign-up by addressing the other party. With EXTRA_IS_MENTOR true it names the child in
 * blue, otherwise it names the mentor in purple. It reads the UserInput array that the
 * registration screen left as the application's shared object, and jumps to MainActivity when none
 * is present. Send-link composes an SMS with the store URL to the receiver's phone, first asking
 * for a number through AddPhoneNumberDialog when none was entered. Get started clears the shared
 * object and opens the mentor or child main screen.
 */
package com.meldalio.android.junior.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.meldalio.android.domain.User;
import com.meldalio.android.domain.UserInput;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.JuniorApplication;
import com.meldalio.android.junior.MainActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.dialogs.AddPhoneNumberDialog;
import com.meldalio.android.junior.mentor.MainMentorActivity;
import com.meldalio.android.junior.util.ContactUtil;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;

import java.sql.SQLException;

public class RegistrationCompleteActivity extends BaseActivity {

	public final static String EXTRA_IS_MENTOR = "EXTRA_IS_MENTOR";

	/**
	 * Stays false when the extra is absent, so the child branch is the default.
	 */
	private boolean isMentor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registration_complete);

		super.onCreate(savedInstanceState);

		// set invisible
		findViewById(R.id.stars_view).setVisibility(View.INVISIBLE);
		findViewById(R.id.ib_next).setVisibility(View.INVISIBLE);
		findViewById(R.id.ib_finish).setVisibility(View.INVISIBLE);
		findViewById(R.id.ib_save).setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey(EXTRA_IS_MENTOR)) {
				isMentor = extras.getBoolean(EXTRA_IS_MENTOR);
			}
		}

		// Null once start has cleared the shared object, or if it was never set.
		final UserInput[] userInputs = (UserInput[]) ((JuniorApplication) getApplication()).getSharedObject();

		if (userInputs == null) {
			finish();
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("EXTRA_IS_RESUMED", true);
			startActivity(mainIntent);
			return;
		}

		// Picks the opposite party: a mentor sees the child's data, and a child sees the mentor's.
		final UserInput userInputReceiver = isMentor ? userInputs[RegistrationActivity.CHILD] : userInputs[RegistrationActivity.MENTOR];

        int blue = isMentor ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.purple);
        // Drops the alpha byte and prints six hex digits for the HTML text, so 0xFF2196F3 becomes
        // "#2196F3".
        String sColor = String.format("#%06X", (0xFFFFFF & blue));

		TextView doneText = (TextView) findViewById(R.id.text_registration_done);
		
		// The format string receives the first name as its first argument and the color as its
		// second.
		String text = String.format(getString(R.string.registration_done_text), userInputReceiver.getFirstName(), sColor);
		doneText.setText(Html.fromHtml(text));

		TextView sendAppLinkText = (TextView) findViewById(R.id.text_send_app_link);
		sendAppLinkText.setText(Html.fromHtml(String.format(
				getString(R.string.send_app_link_per_sms),
				userInputReceiver.getFirstName().toUpperCase(), sColor)));

		TextView getStartedText = (TextView) findViewById(R.id.text_get_started);

		getStartedText.setOnClickListener(new AnimatedOnClickListener(this) {
			@Override
			public void onClickAnimated(View v) {
				start();
			}
		});

		View sendAppLinkLayout = findViewById(R.id.layout_send_app_link);
		sendAppLinkLayout.setOnClickListener(new AnimatedOnClickListener(this) {
			@Override
			public void onClickAnimated(View v) {

				// An empty phone is possible here because the child phone is optional during
				// registration.
				if ((userInputReceiver.getPhoneNumber() == null)
						|| userInputReceiver.getPhoneNumber().length() == 0) {
					// phone number not set
					User user = null;
					try {
						// If the lookup throws, user stays null and the dialog is still shown with
						// null.
						user = getDataBaseHelper().getUserDao().getUser(
								userInputReceiver.getUsername());
					} catch (SQLException e) {
						Log.e(RegistrationCompleteActivity.class
								.getSimpleName(),
								"Error while getting user form db. UserId: "
										+ userInputReceiver.getUsername(), e);
					}
					AddPhoneNumberDialog dialog = new AddPhoneNumberDialog(
							RegistrationCompleteActivity.this, user);
					dialog.setOnPhoneNumberSavedListener(new AddPhoneNumberDialog.OnPhoneNumberSavedListener() {
						@Override
						public void onPhoneNumberSaved(User user) {
							// Uses the number from the saved user, not from userInputReceiver,
							// which still holds the empty value.
							composeSms(user.getPhoneNumber());
						}
					});
					dialog.show();
				} else {
					composeSms(userInputReceiver.getPhoneNumber());
				}
			}
		});

	}

	private void composeSms(String phoneNumber) {
		ContactUtil.composeSMS(this, phoneNumber,
				getString(R.string.play_store_app_url));
	}

	private void start() {
		// clear shared object
		((JuniorApplication) getApplication()).setSharedObject(null);

		SoundUtil.playSound(RegistrationCompleteActivity.this, SoundUtil.SOUND_LOGGING);

		Intent intent;
		if (isMentor) {
			intent = new Intent(this, MainMentorActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}

		// Both target screens get the same extra.
		intent.putExtra("EXTRA_SHOW_THERAPY_SETTINGS", true);

		startActivity(intent);
		finish();
	}

}
