package com.meldalio.android.junior.signup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.databae.UserDao;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.MentoringInput;
import com.meldalio.android.domain.RestError;
import com.meldalio.android.domain.Tos;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.UserInput;
import com.meldalio.android.domain.enums.MentoringType;
import com.meldalio.android.domain.wrapper.MentoringInputWrapper;
import com.meldalio.android.domain.wrapper.MentoringWrapper;
import com.meldalio.android.domain.wrapper.TosAcceptanceWrapper;
import com.meldalio.android.domain.wrapper.TosWrapper;
import com.meldalio.android.domain.wrapper.UserInputWrapper;
import com.meldalio.android.domain.wrapper.UserWrapper;
import com.meldalio.android.junior.BaseActivity;
import com.meldalio.android.junior.R;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.login.LoginSelectionActivity;
import com.meldalio.android.junior.password.ForgotPasswordActivity;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.net.RestTask;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Contains all logic to carry out the two user registration steps, i.e. to register a mentor
 * and a child.
 */
public class RegistrationHelper {

    /**
     * The activity supplies the context for every request, dialog and database access, and it is
     * finished once registration succeeds.
     */
    private BaseActivity activity;
    private UserInput mentorInput;
    private UserInput childInput;
	/**
	 * A new dialog is created for each registerUsers call. Every path that ends the registration,
	 * whether it succeeds or fails, dismisses it.
	 */
	private ProgressDialog progressDialog;

    /**
     * Instantiates a new RegistrationHelper.
     *
     * @param activity The activity instance owning this RegistrationHelper.
     */
    public RegistrationHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Registers a mentor and child. Takes the results and shows another activity on success or
     * error dialogs depending on the results returned by the backend.
     *
     * @param mentorInput Data of the mentor to register.
     * @param childInput Data of the child to register.
     */
    public void registerUsers(UserInput mentorInput, UserInput childInput) {
        // Both inputs are kept for the later steps: registerChild sends childInput, and
        // addRelation and the forgot-password dialog read fields from both.
        this.mentorInput = mentorInput;
        this.childInput = childInput;

		showProgressDialog();
		
        // The steps form a chain of callbacks: mentor, then child, then the mentoring relation.
        // Each step starts only after the previous one returned OK, and any other status stops the
        // chain at that step.
        UserInputWrapper uiw = new UserInputWrapper();
        uiw.setUserInput(mentorInput);
        new RestTask.Builder(activity, UserWrapper.class, HttpMethod.POST, R.string.default_backend_url)
            .setHeaderParameter("X-meldalio-apiKey", "YOUR_API_KEY")
            .setSendObject(uiw)
            .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                public void onPostExecute(HttpStatus status, Object result, Exception exception){
                    if(status == HttpStatus.OK) {
                        UserWrapper userWrapper = (UserWrapper) result;
                        User user = userWrapper.getUser();
                        // acceptCurrentTos authenticates with the user's email address and
                        // password, so the password from the input must be set before it is
                        // called. saveUser then stores it as well.
                        user.setPassword(mentorInput.getPassword());
                        // This only starts the TOS requests. Registration goes on without waiting
                        // for them, and a TOS failure does not stop it.
                        acceptCurrentTos(user);
                        saveUser(user);
                        registerChild();
                    } else if(status == HttpStatus.FORBIDDEN) {
                        // The backend's detail code decides the dialog: 2000 is handled as an
                        // already taken user, 4000 as an email address that cannot be resolved,
                        // and anything else as a general error.
                        int detailError = RestError.getErrorCodeFromException(exception);
                        switch (detailError) {
                            case 2000:
                                showUserExistsErrorDialog();
                                break;
                            case 4000:
                            	// Dialogs.showErrorDialog does not close the progress dialog, so
                            	// it is dismissed here first. The other branches dismiss it inside
                            	// their own dialog methods.
                            	dismissProgressDialog();
                                Dialogs.showErrorDialog(activity, R.string.email_address_can_not_be_resolved);
                                break;
                            default:
                                showErrorDialog(status, exception);
                                break;
                        }
                    } else {
                        showErrorDialog(status, exception);
                    }
                }
            })
            .execute();
    }

    private void registerChild() {
        UserInputWrapper uw = new UserInputWrapper();
        uw.setUserInput(childInput);
        new RestTask.Builder(activity, UserWrapper.class, HttpMethod.POST, R.string.default_backend_url)
            .setHeaderParameter("X-meldalio-apiKey", "YOUR_API_KEY")
            .setSendObject(uw)
            .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                    if(status == HttpStatus.OK) {
                        UserWrapper userWrapper = (UserWrapper) result;
                        User user = userWrapper.getUser();
                        user.setPassword(childInput.getPassword());
                        acceptCurrentTos(user);
                        saveUser(user);
                        // addRelation logs in with childInput's username and password, so the
                        // values returned by the backend are copied back before it runs.
                        childInput.setUsername(user.getUsername());
                        childInput.setEmailAddress(user.getEmailAddress());
                        addRelation();
                    } else if(status == HttpStatus.FORBIDDEN) {
                        // Every 403 for the child is shown as an already taken user. Unlike the
                        // mentor step, no detail code is checked here.
                        showUserExistsErrorDialog();
                    } else {
                        showErrorDialog(status, exception);
                    }
                }
            })
            .execute();
    }
    
    /**
     * Shows a dialog to inform the user that the username or mentor email address they entered was
     * already taken. Allows the option to jump to the forgot password activity.
     */
    private void showUserExistsErrorDialog() {
    	dismissProgressDialog();
		// A dialog is not shown on a finishing activity, since its window is going away. The
		// progress dialog has already been dismissed above.
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity)
				.setTitle(R.string.user_exists_already)
                .setMessage(String.format(activity.getString(R.string.user_exists_already_text)))
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.forgot_password, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, ForgotPasswordActivity.class);
						// The mentor's email address is prefilled, also when the conflict came
						// from the child step.
						intent.putExtra(BaseActivity.EXTRA_EMAIL, mentorInput.getEmailAddress());
						activity.startActivity(intent);
					}
				})
				.show();
		}
	}

    /**
     * This is the last step, and it links the child to the mentor. The request authenticates as
     * the child and uses the mentor's username as its id, so both users must already exist on the
     * backend.
     */
    private void addRelation() {
        MentoringInput mInput = new MentoringInput();
        mInput.setType(MentoringType.JUNIOR);
        mInput.setWantsNotificationEmail(true);
        mInput.setWantsNotificationPush(true);

        MentoringInputWrapper miw = new MentoringInputWrapper();
        miw.setMentoringInput(mInput);

        new RestTask.Builder(activity, MentoringWrapper.class, HttpMethod.PUT, R.string.default_backend_url)
                .setCredentials(childInput.getUsername(), childInput.getPassword())
                .setId(mentorInput.getUsername())
                .setSendObject(miw)
                .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                        if(status == HttpStatus.OK) {
                            MentoringWrapper mw = (MentoringWrapper) result;
                            Mentoring mentoring = mw.getMentoring();
                            // A failed save is only printed, and the next activity still starts.
                            saveMentoring(mentoring);
                            startNextActivity();
                        } else {
                            showErrorDialog(status, exception);
                        }
                    }
                })
                .execute();
    }

    /**
     * Asks the backend for the current TOS, sends a TOS acceptance for the user.
     *
     * @param user The user object.
     */
    private void acceptCurrentTos(final User user) {
        // get current TOS
        new RestTask.Builder(activity, TosWrapper.class, HttpMethod.GET, R.string.default_backend_url)
                .setId("current")
                .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                        // accept the TOS
                        if (HttpStatus.OK.equals(status)) {
                            // The id of the current TOS decides which version is accepted. The
                            // acceptance request has no listener, so its outcome is never
                            // observed, and a non-OK GET skips acceptance without notice.
                            Tos tos = ((TosWrapper) result).getTos();
                            new RestTask.Builder(activity, TosAcceptanceWrapper.class, HttpMethod.PUT, R.string.default_backend_url)
                                    .setCredentials(user.getEmailAddress(), user.getPassword())
                                    .setId(String.valueOf(tos.getId()))
                                    .build()
                                    .execute();
                        }
                    }
                })
                .execute();
    }
    
    /**
     * Shows different error dialogs depending on the type of exception occurred in the rest task.
     *
     * @param status The status of the {@link RestTask} call.
     * @param exception The exception that occurred in the {@link RestTask} call.
     */
    private void showErrorDialog(HttpStatus status, final Exception exception) {
    	dismissProgressDialog();
    	
    	// exception can be null for a plain non-OK status, and then the unknown-error dialog is
    	// shown. Network failures are recognised only by the cause: an unknown host or any
    	// SocketException, which includes refused connections.
    	if(exception != null &&
    	        (exception.getCause() instanceof UnknownHostException || exception.getCause() instanceof SocketException)) {
    	    Dialogs.showNoNetworkConnectionDialog(activity, R.string.registration_requires_internet_access);
        } else {
            Dialogs.showUnknownErrorDialog(activity, status, exception);
        }
    }

    /**
     * Registration was successful, logs the event, plays a sound and brings the user to the
     * login selection activity.
     */
    private void startNextActivity() {
    	// The dialog is dismissed before finish() below, while the isFinishing check in
    	// dismissProgressDialog still lets it close.
    	dismissProgressDialog();
		// log the event at Mixpanel
		MixpanelHelper.track(activity, MixpanelHelper.REGISTRATION_SUCCEEDED, activity.getDataBaseHelper());
			

		SoundUtil.playSound(activity, SoundUtil.SOUND_LOGGING);
    	Intent intent = new Intent(activity, LoginSelectionActivity.class);
		intent.putExtra(LoginSelectionActivity.EXTRA_IS_SHOWN_AFTER_REGISTRATION, true);
		// CLEAR_TOP removes the activities stacked above an existing LoginSelectionActivity.
		// finish() removes the registration screen in any case.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
    
    /**
     * Shows a progress dialog while a registration is running.
     *
     * @return The progress dialog when displayed.
     */
    private ProgressDialog showProgressDialog() {
    	progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.registeration_running);
        // Not cancelable, so the back key cannot hide the dialog while requests are still running.
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        return progressDialog;
    }
    
    /**
     * Dismisses the currently shown progress dialog.
     */
    private void dismissProgressDialog() {
    	// Does nothing when no dialog was shown, when it is already hidden, or when the activity
    	// is finishing, so every path can call it without checking first.
    	if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
		}
    }

    /**
     * Saves a user to database.
     *
     * @param user The user to save to database.
     */
    private void saveUser(User user) {
        // A SQLException is only logged, and the registration flow continues with the next request
        // regardless.
        DatabaseHelper db = activity.getDataBaseHelper();
        try {
            UserDao userDao = db.getUserDao();
            userDao.saveUser(user);
        } catch (SQLException e) {
            Log.e(RegistrationHelper.class.getSimpleName(), "Error while saving a user to DB.", e);
        }
    }
    
    /**
     * Saves a mentoring object to database.
     *
     * @param mentoring The mentoring object to save to database.
     */
    private void saveMentoring(Mentoring mentoring) {
    	DatabaseHelper db = activity.getDataBaseHelper();
    	try {
			UserDao userDao = db.getUserDao();
			userDao.saveMentoring(mentoring);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

}
