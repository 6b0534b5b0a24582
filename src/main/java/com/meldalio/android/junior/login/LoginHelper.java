/*
 * Runs the network side of login as a chain of asynchronous REST calls, each started from the
 * previous call's callback. login() fetches the user, then asks for mentees and, if there are
 * none, for mentors; the first non-empty list sets isMentor, which saveMentoringsAndUsers and
 * openMainActivity read later. The user and mentorings are stored locally, then children sync log
 * entries and open the main screen while mentors go to LoginSelectionActivity. One progress dialog
 * is shared by all steps, and each ending path dismisses it.
 */
package com.meldalio.android.junior.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.databae.UserDao;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.wrapper.MentoringArrayWrapper;
import com.meldalio.android.domain.wrapper.UserWrapper;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.MainActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.mentor.MainMentorActivity;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.net.LogEntrySyncTask;
import com.meldalio.android.net.RestTask;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class LoginHelper {

	private static final String TAG = "LoginHelper";

	private BaseActivity activity;
	/**
	 * Set only inside the mentees and mentors callbacks, so it means something only after one of
	 * them has returned a non-empty list.
	 */
	private boolean isMentor;
	/**
	 * Optional target after a child login; when null, openMainActivity builds a MainActivity
	 * intent instead.
	 */
	private Intent nextActivityIntent;
	private ProgressDialog progressDialog;

	public LoginHelper(BaseActivity activity) {
		this.activity = activity;
	}
	

	public void login(final String email, final String password) {
		login(email, password, null);
	}
	
	/**
	 * A non-null childFirstName marks a child login: the mentees lookup is skipped, and a 401 asks
	 * for the child's own password instead of showing an error.
	 */
	public void login(final String email, final String password, final String childFirstName) {
		showProgressDialog(R.string.login);
		
		new RestTask.Builder(activity, UserWrapper.class, HttpMethod.GET, R.string.default_backend_url)
		.setCredentials(email, password)
		.setId(email)
		.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
			
			@Override
			public void onPostExecute(HttpStatus status, Object result, Exception exception) {
				if(status == HttpStatus.OK) {
					User user = ((UserWrapper) result).getUser();
					// The password is copied onto the fetched user so the follow-up requests can
					// authenticate with it and it is saved along with the user.
					user.setPassword(password);
					
					if(childFirstName != null) {
						getMentors(user);
					} else {
						getMentees(user);
					}
				} else {
					if (childFirstName != null && HttpStatus.UNAUTHORIZED.equals(status)) {
						// login() shows the progress again when the password is entered.
						dismissProgressDialog();
						showEnterChildPasswordDialog(email, childFirstName);
					} else {
						showErrorDialog(status, exception);
					}
				}
			}

		}).build().execute();
	}
	
	/**
	 * Logs in the user again, in order to make sure, that the stored user is up-to-date.
	 * @param email The email-adress of the user currently logged in
	 * @param password The password for login
	 */
	public void reLoginCurrentUser(String email, final String password, final boolean syncData){
		showProgressDialog(R.string.login);
		
		
		// without an email, the email of the user currently logged in is used
		if(email == null){
			User tmpUser;
			try {
				// Looks up the stored user by the user name saved in preferences at the last
				// successful login.
				tmpUser = activity.getDataBaseHelper().getUserDao().getUser(PreferencesHelper.getUserNameCurrentlyLoggedIn(activity));
				email = tmpUser.getEmailAddress();
				
			} catch (SQLException e) {
				Log.e(LoginHelper.class.getSimpleName(), "Error while trying to get user from DB.", e);
			}
			
			
		}
		
		new RestTask.Builder(activity, UserWrapper.class, HttpMethod.GET, R.string.default_backend_url)
		.setCredentials(email, password)
		.setId(email)
		.setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
			
			@Override
			public void onPostExecute(HttpStatus status, Object result, Exception exception) {
				if(status == HttpStatus.OK) {
					User user = ((UserWrapper) result).getUser();
					user.setPassword(password);
					
					DatabaseHelper dbHelper = activity.getDataBaseHelper();
					/* store the logged in user */
					UserDao userDao;
					try {
						userDao = dbHelper.getUserDao();
						// Overwrites the stored user with the server's copy plus the given
						// password; a database error is only logged.
						userDao.saveUser(user);
					} catch (SQLException e) {
						Log.e(TAG, "Error occoured while saving user data", e);
					}
					
					/* sync data */
					if(syncData){
						// false keeps the current screen: the sync callback then only dismisses
						// the progress dialog.
						syncLogEntries(dbHelper, false);						
					}
					// reload the entries
					else{
						dismissProgressDialog();

						// Only a MainMentorActivity host reloads its entries; other hosts just
						// have the dialog dismissed.
						if(activity instanceof MainMentorActivity){
							((MainMentorActivity)activity).getRemoteEntries(null);
						}
					}
				
				} else {
					showErrorDialog(status, exception);
				}
			}

		}).build().execute();
	}
	
	/**
	 * Read only in openMainActivity, so it must be set before the login chain finishes; the mentor
	 * path never uses it.
	 */
	public void setNextActivityIntent(Intent intent) {
		nextActivityIntent = intent;
	}
	
	private void getMentees(final User user) {	
		
		new RestTask.Builder(activity, MentoringArrayWrapper.class, HttpMethod.GET, R.string.default_backend_url)
        .setCredentials(user.getEmailAddress(), user.getPassword())
        .setUrlAppendix("mentees")
        .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
			
			@Override
			public void onPostExecute(HttpStatus status, Object result, Exception exception) {
				if(status == HttpStatus.OK) {
					MentoringArrayWrapper maw = (MentoringArrayWrapper) result;					
					List<Mentoring> mentorings = maw.getMentorings();
					// An empty list falls through to the mentors lookup, so a user with mentees is
					// always treated as a mentor, even if they also have mentors.
					if(mentorings.size() > 0) {
						isMentor = true;
						saveMentoringsAndUsers(user, mentorings);
					} else {
						getMentors(user);
					}
				} else {
					showErrorDialog(status, exception);
				}
			}
		}).execute();	

	}
	
	private void getMentors(final User user) {
		new RestTask.Builder(activity, MentoringArrayWrapper.class, HttpMethod.GET, R.string.default_backend_url)
        .setCredentials(user.getEmailAddress(), user.getPassword())
        .setUrlAppendix("mentors")
        .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
			
			@Override
			public void onPostExecute(HttpStatus status, Object result, Exception exception) {
				if(status == HttpStatus.OK) {
					MentoringArrayWrapper maw = (MentoringArrayWrapper) result;					
					List<Mentoring> mentorings = maw.getMentorings();
					if(mentorings.size() > 0) {
						isMentor = false;
						saveMentoringsAndUsers(user, mentorings);
					} else {
						// Neither mentees nor mentors: nothing is stored and the login ends with
						// an error dialog.
						showNoRelationError();
					}
				} else {
					showErrorDialog(status, exception);
				}
			}
		}).execute();
	}

	private void saveMentoringsAndUsers(User user, List<Mentoring> mentorings) {
		DatabaseHelper dbHelper = activity.getDataBaseHelper();
		/* store the logged in user */
		UserDao userDao;
		try {
			userDao = dbHelper.getUserDao();
			userDao.saveUser(user);
			// The flag passed is !isMentor, true exactly for a child login; a database error here
			// is only logged and the preferences below are still written.
			userDao.saveMentorings(mentorings, !isMentor);
		} catch (SQLException e) {
			Log.e(LoginActivity.class.getSimpleName(), "Error occoured while saving user data", e);
		}
		
		/* store the active user */
		PreferencesHelper.setUserNameCurrentlyLoggedIn(activity, user.getUsername());
		PreferencesHelper.setIsCurrentUserMentor(activity, isMentor);

		SoundUtil.playSound(activity, SoundUtil.SOUND_LOGIN);
		
		/* sync data */
		if(!isMentor) {
			syncLogEntries(dbHelper, true);	
			
		} else {
			// no need to sync for the parent
			// only open the next screen
			openLoginSelectionActivity();
		}
	}

	private void syncLogEntries(DatabaseHelper dbHelper, boolean openNextActivity) {
		// Reuses the shared progress dialog, only changing its title if it is already showing.
		showProgressDialog(R.string.loading_entries);
		LogEntrySyncTask syncTask = new LogEntrySyncTask(activity, dbHelper, R.string.default_backend_url);
		syncTask.setOnFinishedListener(new OnFinished(openNextActivity));
		syncTask.execute();
	}
	
	private class OnFinished implements LogEntrySyncTask.OnFinished {
		boolean openNextActivity;
		
		public OnFinished(boolean openNextActivity) {
			this.openNextActivity = openNextActivity;
		}
		
		@Override
		public void onFinished(Context context, Object result) {
			// openNextActivity is true after a child login and false after reLoginCurrentUser,
			// which stays on the current screen.
			if(openNextActivity) {
				openMainActivity();
			} else {
				dismissProgressDialog();
			}
		}
		
	}
	
	private void openMainActivity() {
		if(isMentor) {
			MixpanelHelper.track(activity, MixpanelHelper.LOGIN_PARENT_SUCCEEDED, activity.getDataBaseHelper());
		} else {
			MixpanelHelper.track(activity, MixpanelHelper.LOGIN_CHILD_SUCCEEDED, activity.getDataBaseHelper());
		}

		SoundUtil.playSound(activity, SoundUtil.SOUND_LOGGING);

		dismissProgressDialog();
		// Without a caller-supplied intent the current activity is finished and MainActivity opens
		// with the therapy settings extra; with one, the current activity stays on the back stack.
		if(nextActivityIntent == null) {
			nextActivityIntent = new Intent(activity, MainActivity.class);
			// show the therapy settings
			nextActivityIntent.putExtra("EXTRA_SHOW_THERAPY_SETTINGS", true);

			activity.finish();
		}
		
		activity.startActivity(nextActivityIntent);
	}
	
	private void openLoginSelectionActivity() {
		SoundUtil.playSound(activity, SoundUtil.SOUND_LOGGING);
		
		dismissProgressDialog();
		
		Intent intent = new Intent(activity, LoginSelectionActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	private void showProgressDialog(int titleId) {
		// Dialog calls are skipped while the host activity is finishing, so a late callback does
		// not touch a closing window.
		if(!activity.isFinishing()) {
			// One dialog is created lazily and reused, so consecutive steps only change its title
			// instead of stacking dialogs.
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setCancelable(false);
			}
			
			progressDialog.setTitle(titleId);
		
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}
	
	private void dismissProgressDialog() {
		if(!activity.isFinishing()) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private void showEnterChildPasswordDialog(final String childEmail, final String childFirstName) {

		AlertDialog.Builder builder  = new AlertDialog.Builder(activity);
		// The inflated view is kept final so the positive button can read the typed password from
		// it.
		final View view = activity.getLayoutInflater().inflate(R.layout.dialog_login, null);
		TextView tv = (TextView) view.findViewById(R.id.text_message);
		tv.setText(String.format(activity.getString(R.string.enter_password_of_child), childFirstName));
		builder
			.setTitle(R.string.login)
			.setView(view)
			.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					EditText edit = (EditText) view.findViewById(R.id.edit_password);
					Editable editable = edit.getText();
					String s = editable != null ? editable.toString() : null;

					// Retries the whole login with the typed password; another 401 reopens this
					// dialog, so the user can retry until they cancel.
					login(childEmail, s, childFirstName);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
	}
	
	private void showErrorDialog(HttpStatus status, Exception exception) {
		dismissProgressDialog();
		
		SoundUtil.playSound(activity, SoundUtil.SOUND_LOGIN_FAILED);
		
		// A 401 is checked first; otherwise a connection failure is recognised only by the
		// exception's cause being UnknownHostException or SocketException, and anything else
		// counts as an unknown error.
		if(status == HttpStatus.UNAUTHORIZED) {
			Dialogs.showUnauthorizedDialog(activity);
		} else if(exception != null && (exception.getCause() instanceof UnknownHostException || exception.getCause() instanceof SocketException)){
			Dialogs.showNoNetworkConnectionDialog(activity, R.string.first_login_requires_internet_access);
		} else {
			Dialogs.showUnknownErrorDialog(activity, status, exception);
		}
	}
	
	private void showNoRelationError() {
		// Skipped entirely while the activity is finishing, so no dialog is built on a closing
		// screen.
		if(!activity.isFinishing()) {
			dismissProgressDialog();
			
			CharSequence message = activity.getText(R.string.login_failed_no_mentee_or_mentor_for_given_user);
			
			new AlertDialog.Builder(activity)
				.setTitle(R.string.error)
				.setMessage(message)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
		}
	}

}
