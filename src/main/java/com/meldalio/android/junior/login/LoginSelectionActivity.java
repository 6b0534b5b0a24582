/*
 * Lets a logged-in mentor either continue as themselves or log in as their child, using the mentor
 * and mentorings already stored in the local database. The mentor is found from the preferences
 * user name or, right after registration, from the registration inputs in the application's shared
 * object. Those inputs are written to storage on pause so they can be restored if the shared
 * object is lost. Choosing either option marks the screen as left on purpose and clears the stored
 * inputs; the child option hands the credentials to LoginHelper.
 */
package com.meldalio.android.junior.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.UserInput;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.JuniorApplication;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.mentor.MainMentorActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.preferences.UserInputPersistance;
import com.meldalio.android.junior.signup.RegistrationActivity;
import com.meldalio.android.junior.signup.RegistrationCompleteActivity;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;

import java.sql.SQLException;
import java.util.List;

/**
 * Lets the user continue either as mentor or as child.
 * 
 * Following data will be expected within the {@link Intent}
 * <ul>
 * <li><i>EXTRA_IS_SHOWN_AFTER_REGISTRATION</i> should be added, if it is shown
 *     for the first time after registration</li> 
 * </ul>
 */
public class LoginSelectionActivity extends BaseActivity {

	/**
	 * Boolean extra; when it is absent, the activity behaves as a normal post-login selection.
	 */
	public static String EXTRA_IS_SHOWN_AFTER_REGISTRATION = "EXTRA_IS_SHOWN_AFTER_REGISTRATION";
	
	private List<Mentoring> mMentorings;
	private User mMentor;
	private User mChild = null;
	private boolean mIsShownAfterRegistration = false;
	/**
	 * Set once a choice is made, after which onPause stops saving the registration inputs.
	 */
	private boolean mIsFinishedIntendedly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login_selection);
		
		DatabaseHelper db = getDataBaseHelper();

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		
		String userId = PreferencesHelper.getUserNameCurrentlyLoggedIn(this);
		// mIsShownAfterRegistration will be false if missing key
		if (extras != null && extras.containsKey(EXTRA_IS_SHOWN_AFTER_REGISTRATION)) {
			mIsShownAfterRegistration = extras.getBoolean(EXTRA_IS_SHOWN_AFTER_REGISTRATION);
		}

		// Try to restore the users and his mentorings from shared object,
		// if this activity will be shown after registration!
		if (mIsShownAfterRegistration) {
			UserInput[] userInputs = (UserInput[])((JuniorApplication)getApplication()).getSharedObject();
			// A null shared object is refilled from the inputs onPause saved and put back so later
			// screens find it again.
			if (userInputs == null) {
				// The shared object is gone, so restore the stored user inputs
				userInputs = UserInputPersistance.restoreRegistrationUserInput(this);
				// Set the restored objects to the shared object again
				((JuniorApplication)getApplication()).setSharedObject(userInputs);
			}

			userId = userInputs[RegistrationActivity.MENTOR].getUsername();
			
			// Save some arguments now, when we have all user inputs
			PreferencesHelper.setUserNameCurrentlyLoggedIn(this, userId);
			// After registration the mentor becomes the current user in preferences, and userId
			// drives the database lookups below.
			PreferencesHelper.setIsCurrentUserMentor(this, true);
		}
		
		// Get mentor form DB by user id and his mentorings to get the mentees
		try {
			mMentor = db.getUserDao().getUser(userId);
			mMentorings = db.getUserDao().getMentees(userId);
		} catch (SQLException e) {
			Log.e(LoginSelectionActivity.class.getSimpleName(), "Error occoured while loading user data", e);
		}
		
		
		String mentorName = mMentor.getFirstName();
		// Long names are wrapped: at 15 or more characters every space becomes a line break and
		// every hyphen gets one after it, so "aaaaaaa-bbbbbbb" (15) shows as "aaaaaaa-" above
		// "bbbbbbb".
		if(mentorName.length() >= 15){
			mentorName = mentorName.replace(" ", "\n").replaceAll("-", "-\n");
		}
		
		TextView tv = (TextView) findViewById(R.id.text_mentor);
		tv.setText(mentorName);
		tv.setOnClickListener(new AnimatedOnClickListener(this) {
			
			@Override
			public void onClickAnimated(View v) {
				openNextActivityMentor();
			}
		});
		
		// get any child-mentoring for given mentor
		for(Mentoring mentoring : mMentorings) {
			// Picks the first mentoring with a non-null mentee; only one child is shown.
			if((mChild = mentoring.getMentee()) != null) {
				break;
			}
		}

		String childName = mChild.getFirstName();
		if(childName.length() >= 15){
			childName = childName.replace(" ", "\n").replaceAll("-", "-\n");
		}
		
		tv = (TextView) findViewById(R.id.text_child);
		tv.setText(childName);
		tv.setOnClickListener(new AnimatedOnClickListener(this) {
			
			@Override
			public void onClickAnimated(View v) {
				setFinishedIntendedly();
				
				// login with child
				LoginHelper loginHelper = new LoginHelper(LoginSelectionActivity.this);
				
				if(mIsShownAfterRegistration) {
					// login after registration
					Intent intent = new Intent(LoginSelectionActivity.this, RegistrationCompleteActivity.class);
					intent.putExtra(RegistrationCompleteActivity.EXTRA_IS_MENTOR, false);
					// After registration the child login ends in RegistrationCompleteActivity, and
					// because an intent is supplied, LoginHelper does not finish this activity.
					loginHelper.setNextActivityIntent(intent);
				}		
				
				// The child's email is sent with the mentor's stored password plus the child's
				// first name; if the server answers 401, LoginHelper asks for the child's own
				// password.
				loginHelper.login(mChild.getEmailAddress(), mMentor.getPassword(), mChild.getFirstName());
			}
		});
	}
	
	private void setFinishedIntendedly() {
		mIsFinishedIntendedly = true;
		// Clear all stored user inputs
		UserInputPersistance.clearStoredUserInputs(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Registration inputs are saved whenever the screen goes to the background before a choice
		// is made, so they outlive the shared object.
		if (mIsFinishedIntendedly == false && mIsShownAfterRegistration) {
			UserInput[] userInputs = (UserInput[]) ((JuniorApplication)getApplication()).getSharedObject();
			UserInputPersistance.saveRegistrationUserInputs(this, userInputs);
		}
	}

	@Override
	protected void onDestroy() {
		mChild = null;
		mMentor = null;
		mMentorings = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of returning to the login screens.
		moveTaskToBack(true);
	}

	private void openNextActivityMentor() {
		setFinishedIntendedly();
		
		SoundUtil.playSound(this, SoundUtil.SOUND_LOGGING);
		
		MixpanelHelper.track(this, MixpanelHelper.LOGIN_PARENT_SUCCEEDED, getDataBaseHelper());
		
		final Intent intent;
		// After registration this activity stays open under RegistrationCompleteActivity;
		// otherwise it is finished and MainMentorActivity opens with the therapy settings extra.
		if(mIsShownAfterRegistration) {
			intent = new Intent(this, RegistrationCompleteActivity.class);
			intent.putExtra(RegistrationCompleteActivity.EXTRA_IS_MENTOR, true);
		} else {
			intent = new Intent(this, MainMentorActivity.class);
			// show the therapy settings
			intent.putExtra("EXTRA_SHOW_THERAPY_SETTINGS", true);

			finish();			
		}
		
		startActivity(intent);		
	}
}
