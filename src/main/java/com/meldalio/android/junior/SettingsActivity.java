/*
 * Settings screen where the logged-in user edits profile fields and the sound switch, and where a
 * mentor also sets notification preferences. Fields are filled from the user record in the local
 * database. Every edit or toggle reruns validate, which sets one flag for server-backed changes
 * and one for the local sound preference, and shows the save button only when the form is valid
 * and something differs. Saving writes the sound preference locally, then PUTs the user to the
 * backend; on success it stores the returned user and, if notification toggles changed, PUTs the
 * mentoring and stores that too. Pressing back with pending changes asks whether to save or
 * discard.
 */
package com.meldalio.android.junior;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.databae.UserDao;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.MentoringInput;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.UserInput;
import com.meldalio.android.domain.enums.MentoringType;
import com.meldalio.android.domain.validators.EmailValidator;
import com.meldalio.android.domain.wrapper.MentoringInputWrapper;
import com.meldalio.android.domain.wrapper.MentoringWrapper;
import com.meldalio.android.domain.wrapper.UserInputWrapper;
import com.meldalio.android.domain.wrapper.UserWrapper;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.login.LogoutHelper;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.DetailedRestException;
import com.meldalio.android.net.RestTask;
import com.meldalio.android.text.SimpleTextWatcher;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Mentors see email, last name, the support link and the notification toggles, but the companion
 * name row is hidden; other users see the companion name, and their email, last name and support
 * rows are hidden.
 */
public class SettingsActivity extends BaseActivity {

    public static final String TAG = "SettingsActivity";

    public static final String AUTO_GENERATED_EMAIL_URL = "users.app.example";

    private EditText mEditEmail;
    private EditText mEditFirstName;
    private EditText mEditLastName;
    private EditText mEditPhone;
    private EditText mEditAvatar;

    private ToggleButton mToggleSound;
    private ToggleButton mToggleNotificationEmail = null;
    private ToggleButton mToggleNotificationPhone = null;

    private ImageButton mIbSave;

    private User mUser;
    private Mentoring mMentoring;

    /**
     * Read once in onCreate and never changed afterwards; it decides which rows are shown and
     * which fields validate checks.
     */
    private boolean mIsMentor = false;
    /**
     * Both flags are reset and recomputed by every validate call, so they describe the current
     * fields against the stored values rather than a history of edits; onBackPressed reads them to
     * decide whether to prompt.
     */
    private boolean mHasSynchedDataChanged = false; // will lead to a call to the backend
    private boolean mHasUnSynchedDataChanged = false; // will only change local data

    private EmailValidator mEmailValidator = new EmailValidator(null);

    /**
     * A single watcher is shared by every text field, so any keystroke in any field revalidates
     * the whole form.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            validate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);

        final StarsView stars = (StarsView) findViewById(R.id.stars_view);
        stars.setVisibility(View.INVISIBLE);

        final ImageButton ib = (ImageButton) findViewById(R.id.ib_finish);
        ib.setVisibility(View.INVISIBLE);

        // Must be read before the rows are set up, because every mentor branch below depends on
        // it.
        mIsMentor = PreferencesHelper.isCurrentUserMentor(this);

        mIbSave = (ImageButton) findViewById(R.id.ib_next);
        // Hidden until validate finds a valid change.
        mIbSave.setVisibility(View.INVISIBLE);
        mIbSave.setBackgroundResource(R.drawable.elements_btn_done1);
        mIbSave.setImageResource(R.drawable.icons_done1);
        // save(false) stores the changes but keeps the screen open.
        mIbSave.setOnClickListener(new AnimatedOnClickListener(this) {

            @Override
            public void onClickAnimated(final View v) {
                save(false);
            }
        });

        View v = findViewById(R.id.layout_support_and_feedback);
        v.setOnClickListener(new AnimatedOnClickListener(this) {

            @Override
            public void onClickAnimated(View v) {

                // play sound
                SoundUtil.playSound(SettingsActivity.this, SoundUtil.SOUND_LOGGING);

                Intent intent = new Intent(SettingsActivity.this, SupportActivity.class);
                startActivity(intent);
            }
        });

        v = findViewById(R.id.layout_therapy_settings);
        v.setOnClickListener(new AnimatedOnClickListener(this) {

            @Override
            public void onClickAnimated(View v) {

                // play sound
                SoundUtil.playSound(SettingsActivity.this, SoundUtil.SOUND_LOGGING);

                Intent intent = new Intent(SettingsActivity.this, TherapySettingsActivity.class);
                startActivity(intent);
            }
        });

        v = findViewById(R.id.layout_logout);
        v.setOnClickListener(new AnimatedOnClickListener(this) {
            @Override
            public void onClickAnimated(View v) {
                new LogoutHelper(SettingsActivity.this).logout(true);
            }
        });

        v = findViewById(R.id.text_impressum);
        v.setOnClickListener(new AnimatedOnClickListener(this) {
            @Override
            public void onClickAnimated(View v) {
                Intent intent = new Intent(SettingsActivity.this, ImpressumActivity.class);
                startActivity(intent);
            }
        });

        try {
            // The stored user, looked up by the logged-in user name, is the baseline that validate
            // compares against and the fallback email in sendUser.
            mUser = getDataBaseHelper().getUserDao().getUser(PreferencesHelper.getUserNameCurrentlyLoggedIn(this));
        } catch (SQLException e) {
            Log.e(SettingsActivity.class.getSimpleName(), "Error while getting mUser from db.", e);
        }

        mEditEmail = (EditText) findViewById(R.id.edit_email);
        // For non-mentors the email field stays bound but is never filled; validate skips it and
        // sendUser then falls back to the stored address.
        if (mIsMentor) {
            mEditEmail.setText(mUser.getEmailAddress());
            // The listener is attached after setText so that filling the field does not run
            // validate, which reads fields and toggles not yet assigned at this point.
            mEditEmail.addTextChangedListener(textWatcher);
        } else {
            findViewById(R.id.row_email).setVisibility(View.GONE);
            findViewById(R.id.seperator_email).setVisibility(View.GONE);
            findViewById(R.id.layout_support_and_feedback).setVisibility(View.GONE);
        }

        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditPhone.setText(mUser.getPhoneNumber());
        // Same order as for email: fill first, then listen, so validate does not run during setup.
        mEditPhone.addTextChangedListener(textWatcher);

        mEditAvatar = (EditText) findViewById(R.id.edit_avatar);
        mEditAvatar.setText(mUser.getCompanionName());
        mEditAvatar.addTextChangedListener(textWatcher);

        mEditFirstName = (EditText) findViewById(R.id.edit_first_name);
        mEditFirstName.setText(mUser.getFirstName());
        mEditFirstName.addTextChangedListener(textWatcher);

        mEditLastName = (EditText) findViewById(R.id.edit_last_name);
        // Non-mentors leave the last name empty, which sendUser reads as "do not send a last
        // name".
        if (mIsMentor) {
            mEditLastName.setText(mUser.getLastName());
            mEditLastName.addTextChangedListener(textWatcher);
        } else {
            findViewById(R.id.row_last_name).setVisibility(View.GONE);
            findViewById(R.id.seperator_last_name).setVisibility(View.GONE);
        }

        mToggleSound = (ToggleButton) findViewById(R.id.toggle_sound);
        // The toggle is set before its listener is attached, so the initial state does not count
        // as a change.
        mToggleSound.setChecked(PreferencesHelper.isSoundOn(this));
        // One listener is shared by the sound toggle and both notification toggles.
        CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validate();
            }
        };
        mToggleSound.setOnCheckedChangeListener(toggleListener);

        if (mIsMentor) {
            // The companion name row is hidden for mentors, but the field still holds the stored
            // name and is still validated and sent.
            findViewById(R.id.row_avatar).setVisibility(View.GONE);

            findViewById(R.id.text_notifications).setVisibility(View.VISIBLE);
            findViewById(R.id.row_notification_email).setVisibility(View.VISIBLE);
            findViewById(R.id.row_notification_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.seperator_notifications).setVisibility(View.VISIBLE);

            // get mMentoring data from db
            try {
                // The first mentoring with a non-null mentee is kept; for example, from [m1
                // without mentee, m2 with mentee A, m3 with mentee B] it picks m2. If none
                // qualifies, or the query fails, mMentoring stays null and both notification
                // toggles stay null.
                List<Mentoring> mentorings = getDataBaseHelper().getUserDao().getMentees(PreferencesHelper.getUserNameCurrentlyLoggedIn(this));

                for (Mentoring mentoring : mentorings) {
                    User mentee = mentoring.getMentee();
                    if (mentee != null) {
                        mMentoring = mentoring;
                        break;
                    }
                }
            } catch (SQLException e) {
                Log.e(SettingsActivity.class.getSimpleName(), "Error getting mMentoring data from db.", e);
            }

            // The notification toggles are assigned only in this mentor branch, and only with a
            // mentoring. Elsewhere a null toggle stands for "no mentoring to notify of".
            if (mMentoring != null) {
                mToggleNotificationEmail = (ToggleButton) findViewById(R.id.toggle_notification_email);
                mToggleNotificationEmail.setChecked(mMentoring.getWantsNotificationEmail());
                mToggleNotificationEmail.setOnCheckedChangeListener(toggleListener);

                mToggleNotificationPhone = (ToggleButton) findViewById(R.id.toggle_notification_phone);
                mToggleNotificationPhone.setChecked(mMentoring.getWantsNotificationPush());
                mToggleNotificationPhone.setOnCheckedChangeListener(toggleListener);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Any pending change, local or server-side, triggers the save-or-discard dialog instead of
        // leaving.
        if (mHasSynchedDataChanged || mHasUnSynchedDataChanged) {
            showUnsavedDataDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        // Clearing mIbSave matters beyond memory: both REST callbacks test it to drop replies that
        // arrive after the screen is gone.
        mEditEmail = null;
        mEditPhone = null;
        mEditAvatar = null;
        mEditFirstName = null;
        mEditLastName = null;
        mToggleSound = null;
        mToggleNotificationEmail = null;
        mToggleNotificationPhone = null;
        mIbSave = null;
        mUser = null;
        mMentoring = null;

        super.onDestroy();
    }

    /**
     * Local changes are applied first, because they need no network. If only they changed and the
     * caller wants to leave, it leaves at once. Otherwise the server update runs, and leaving is
     * deferred to its callback.
     */
    private void save(final boolean leaveActivityIfOk) {

        if (mHasUnSynchedDataChanged) {
            PreferencesHelper.setIsSoundOn(SettingsActivity.this, mToggleSound.isChecked());

            mHasUnSynchedDataChanged = false;

            if (!mHasSynchedDataChanged && leaveActivityIfOk) {
                // Calls the superclass directly so that this class's onBackPressed, which would
                // prompt again, is skipped.
                super.onBackPressed();
            }
        }

        if (mHasSynchedDataChanged) {
            // The user update always goes first, even if only notification toggles changed; the
            // mentoring update is chained from its success callback.
            sendUser(leaveActivityIfOk);
        }

        // The button is hidden at once; the REST callbacks show it again only on failure, so it
        // stays hidden after a successful save.
        mIbSave.setVisibility(View.INVISIBLE);
    }

    private void discard() {
        // Leaves through the superclass, skipping the unsaved-data check, so edits are dropped.
        super.onBackPressed();
    }

    /**
     * A database failure is only logged; the in-memory mUser has already been replaced by then.
     */
    private void saveUser() {
        // save mUser data to db
        try {
            getDataBaseHelper().getUserDao().saveUser(mUser);
        } catch (SQLException e) {
            Log.e(SettingsActivity.class.getSimpleName(), "Error while saving mUser to db.", e);
        }
    }

    /**
     * Builds the update from the current fields. An empty or null email falls back to the stored
     * address, which covers non-mentors, whose email field is never filled. The last name is set
     * only when non-empty, so for example a non-mentor's blank field leaves it unset rather than
     * sending "".
     */
    private void sendUser(final boolean leaveActivityIfOk) {
        final UserInput userInput = new UserInput();
        String s;
        Editable editable = mEditEmail.getText();
        if (editable != null) {
            s = editable.toString();
        } else {
            s = null;
        }
        userInput.setEmailAddress(s != null && s.length() != 0 ? s : mUser.getEmailAddress());
        userInput.setPhoneNumber(mEditPhone.getText().toString());
        userInput.setCompanionName(mEditAvatar.getText().toString());
        userInput.setFirstName(mEditFirstName.getText().toString());

        String lastname = mEditLastName.getText().toString();
        if (lastname.length() > 0) {
            userInput.setLastName(lastname);
        }

        final UserInputWrapper uiw = new UserInputWrapper(userInput);

        // The request is identified by the stored email address, not the edited one, so a changed
        // email travels in the body while the id still names the existing record.
        new RestTask.Builder(this, UserWrapper.class, HttpMethod.PUT, R.string.default_backend_url).setCredentialsFromDb(getDataBaseHelper())
                                                                                                   .setSendObject(uiw).setId(mUser.getEmailAddress())
                                                                                                   .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

                                                                                                       @Override
                                                                                                       public void onPostExecute(final HttpStatus status, final Object result,
                                                                                                                                 final Exception exception) {
                                                                                                           // A reply after onDestroy finds the fields cleared and is dropped.
                                                                                                           if (mIbSave == null) {
                                                                                                               return;
                                                                                                           }
                                                                                                           if (HttpStatus.OK.equals(status)) {
                                                                                                               final UserWrapper uw = (UserWrapper) result;
                                                                                                               User tmpUser = uw.getUser();
                                                                                                               // The password from the local record is copied onto
                                                                                                               // the returned user before it replaces mUser and is
                                                                                                               // written to the database, so the stored password is
                                                                                                               // kept.
                                                                                                               tmpUser.setPassword(mUser.getPassword());
                                                                                                               mUser = tmpUser;

                                                                                                               saveUser();

                                                                                                               // Both toggles are assigned together and only when
                                                                                                               // mMentoring is non-null, so checking one for null
                                                                                                               // makes the mentoring reads safe; the mentoring call
                                                                                                               // follows only if either toggle differs from the
                                                                                                               // stored mentoring.
                                                                                                               if (mToggleNotificationEmail != null &&
                                                                                                                   (mToggleNotificationEmail.isChecked()
                                                                                                                    != mMentoring.getWantsNotificationEmail().booleanValue() ||
                                                                                                                    mToggleNotificationPhone.isChecked()
                                                                                                                    != mMentoring.getWantsNotificationPush().booleanValue())
                                                                                                                   ) {
                                                                                                                   sendMentoring(leaveActivityIfOk);
                                                                                                               } else {
                                                                                                                   // Only the server flag is cleared here; save already
                                                                                                                   // cleared the local one.
                                                                                                                   mHasSynchedDataChanged = false;

                                                                                                                   if (leaveActivityIfOk) {
                                                                                                                       SettingsActivity.super.onBackPressed();
                                                                                                                   }
                                                                                                               }
                                                                                                           } else {
                                                                                                               // The flags stay set and the button reappears, so
                                                                                                               // the user can retry and pressing back still
                                                                                                               // prompts.
                                                                                                               showErrorDialog(status, exception);
                                                                                                               mIbSave.setVisibility(View.VISIBLE);
                                                                                                           }
                                                                                                       }
                                                                                                   }).build()
                                                                                                   .execute();
    }

    /**
     * Always sends the JUNIOR type with both toggle states, addressed under "mentees" by the
     * mentee's user name; it runs only from sendUser's success path, after the user update.
     */
    private void sendMentoring(final boolean leaveActivityIfOk) {
        final MentoringInput mentoringInput = new MentoringInput();
        mentoringInput.setType(MentoringType.JUNIOR);

        mentoringInput.setWantsNotificationEmail(mToggleNotificationEmail.isChecked());
        mentoringInput.setWantsNotificationPush(mToggleNotificationPhone.isChecked());

        MentoringInputWrapper miw = new MentoringInputWrapper();
        miw.setMentoringInput(mentoringInput);

        new RestTask.Builder(this, MentoringWrapper.class, HttpMethod.PUT, R.string.default_backend_url).setUrlAppendix("mentees")
                                                                                                        .setCredentialsFromDb(getDataBaseHelper())
                                                                                                        .setId(mMentoring.getMentee().getUsername())
                                                                                                        .setSendObject(miw)
                                                                                                        .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

                                                                                                            @Override
                                                                                                            public void onPostExecute(final HttpStatus status,
                                                                                                                                      final Object result,
                                                                                                                                      final Exception exception) {
                                                                                                                // A reply after onDestroy finds the fields cleared and is dropped.
                                                                                                                if (mIbSave == null) {
                                                                                                                    return;
                                                                                                                }
                                                                                                                if (status == HttpStatus.OK) {
                                                                                                                    final MentoringWrapper mw = (MentoringWrapper) result;
                                                                                                                    // The server's mentoring replaces the local one and
                                                                                                                    // becomes the new baseline that validate compares
                                                                                                                    // the toggles against.
                                                                                                                    mMentoring = mw.getMentoring();

                                                                                                                    saveMentoring(mMentoring);

                                                                                                                    mHasSynchedDataChanged = false;
                                                                                                                    if (leaveActivityIfOk) {
                                                                                                                        SettingsActivity.super.onBackPressed();
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    showErrorDialog(status, exception);
                                                                                                                    mIbSave.setVisibility(View.VISIBLE);
                                                                                                                }
                                                                                                            }
                                                                                                        })
                                                                                                        .build()
                                                                                                        .execute();
    }

    /**
     * A database failure is only printed; the in-memory mentoring is already updated.
     */
    private void saveMentoring(final Mentoring mentoring) {
        DatabaseHelper db = getDataBaseHelper();

        try {
            UserDao userDao = db.getUserDao();
            userDao.saveMentoring(mentoring);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The branches are checked in order: an UNAUTHORIZED status asks for a changed password, a
     * FORBIDDEN status whose DetailedRestException carries detail code 4100 shows the user-exists
     * message, a cause of UnknownHostException or SocketException shows the no-network dialog, and
     * anything else shows the generic error. The network check looks at the exception's cause, not
     * at the exception itself.
     */
    private void showErrorDialog(final HttpStatus status, final Exception exception) {

        if (status == HttpStatus.UNAUTHORIZED) {
            Dialogs.showEnterChangedPasswordDialog(this, false);
        } else if (HttpStatus.FORBIDDEN.equals(status) && (exception instanceof DetailedRestException) &&
                   ((DetailedRestException) exception).getDetailErrorCode() == 4100) {
            Dialogs.showErrorDialog(this, R.string.user_exists_already_during_update);
        } else if (exception != null && (exception.getCause() instanceof UnknownHostException || exception.getCause() instanceof SocketException)) {
            Dialogs.showNoNetworkConnectionDialog(this, R.string.change_settings_requires_internet_access);
        } else {
            Dialogs.showUnknownErrorDialog(this, status, exception);
        }
    }

    /**
     * Skipped when the activity is already finishing. "Yes" saves and leaves once every step
     * succeeds; "no" leaves without saving.
     */
    public void showUnsavedDataDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(R.string.save).setMessage(R.string.should_changes_be_saved)
                                         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(final DialogInterface dialog, final int which) {
                                                 dialog.dismiss();
                                                 save(true);
                                             }
                                         })
                                         .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(final DialogInterface dialog, final int which) {
                                                 dialog.dismiss();
                                                 discard();
                                             }
                                         })
                                         .show();
        }
    }

    // --------------------------------------------------------------------------------------------------- Validation

    private void validate() {
        // Both flags start false and are rebuilt from the fields; each comparison is ORed into the
        // server flag with the non-short-circuit |, so every field is checked and any single
        // difference is enough.
        boolean valid = true;
        mHasUnSynchedDataChanged = false;
        mHasSynchedDataChanged = false;

        Editable editable = mEditEmail.getText();
        String string;

        if (editable != null) {
            string = editable.toString();
        } else {
            // A null text is treated as empty, so it fails the mentor email check.
            string = "";
        }

        if (mIsMentor) {
            // Only mentors validate email, so a non-mentor's hidden, empty email field neither
            // blocks saving nor counts as a change.
            if (!mEmailValidator.validate(string)) {
                mEditEmail.setError(getText(R.string.email_address_invalid));
                valid = false;
            } else {
                mHasSynchedDataChanged = !string.equals(mUser.getEmailAddress()) | mHasSynchedDataChanged;
                mEditEmail.setError(null);
            }
        }

        // check phonenumber
        editable = mEditPhone.getText();

        if (editable != null) {
            string = editable.toString();
        } else {
            string = "";
        }

        // The phone number may be empty for non-mentors but is required for mentors; a non-empty
        // value must pass isGlobalPhoneNumber. For example, "" is valid for a junior and invalid
        // for a mentor, and "abc" is invalid for both.
        if ((string.length() == 0 && mIsMentor) || (string.length() > 0 && !PhoneNumberUtils.isGlobalPhoneNumber(string))) {
            mEditPhone.setError(getText(R.string.phonenumber_invalid));
            valid = false;
        } else {
            // Changes are only counted for fields that pass validation, so an invalid field shows
            // its error instead of setting the flag.
            mHasSynchedDataChanged = !string.equals(mUser.getPhoneNumber()) | mHasSynchedDataChanged;
            mEditPhone.setError(null);
        }

        // mEditFirstName
        editable = mEditFirstName.getText();
        // At least one character is required for everyone.
        if (editable == null || editable.length() < 1) {
            mEditFirstName.setError(getText(R.string.first_name_to_short));
            valid = false;
        } else {
            mHasSynchedDataChanged = !editable.toString().equals(mUser.getFirstName()) | mHasSynchedDataChanged;
            mEditFirstName.setError(null);
        }

        // mEditLastName
        editable = mEditLastName.getText();
        // Only mentors have a visible last name, so only they are required to fill it.
        if (mIsMentor) {
            if (editable == null || editable.length() < 1) {
                mEditLastName.setError(getText(R.string.last_name_to_short));
                valid = false;
            } else {
                mHasSynchedDataChanged = !editable.toString().equals(mUser.getLastName()) | mHasSynchedDataChanged;
                mEditLastName.setError(null);
            }
        }

        // check avatar name
        editable = mEditAvatar.getText();
        if (editable == null) {
            mEditAvatar.setError(getText(R.string.companion_name_to_short));
            valid = false;
        } else {
            // The companion name must be 1 to 20 characters: "" is too short, 21 characters is too
            // long, and 20 is accepted.
            if (editable.length() < 1) {
                mEditAvatar.setError(getText(R.string.companion_name_to_short));
                valid = false;
            } else if (editable.length() > 20) {
                mEditAvatar.setError(getText(R.string.companion_name_to_long));
                valid = false;
            } else {
                mEditAvatar.setError(null);
                mHasSynchedDataChanged = !editable.toString().equals(mUser.getCompanionName()) | mHasSynchedDataChanged;
            }
        }

        // check toggle states
        mHasUnSynchedDataChanged = mToggleSound.isChecked() != PreferencesHelper.isSoundOn(this);

        // The notification toggles are non-null only for a mentor with a mentoring, and they count
        // as server changes.
        if (mToggleNotificationEmail != null) {
            mHasSynchedDataChanged = mToggleNotificationEmail.isChecked() != mMentoring.getWantsNotificationEmail().booleanValue() | mHasSynchedDataChanged;
        }

        if (mToggleNotificationPhone != null) {
            mHasSynchedDataChanged = mToggleNotificationPhone.isChecked() != mMentoring.getWantsNotificationPush().booleanValue() | mHasSynchedDataChanged;
        }

        // The button shows only when every field is valid and at least one flag is set. For
        // example, an unchanged valid form keeps it hidden, and a changed form with an invalid
        // phone number keeps it hidden and shows the phone error.
        boolean toggleSave = (valid && (mHasSynchedDataChanged || mHasUnSynchedDataChanged));
        mIbSave.setVisibility(toggleSave ? View.VISIBLE : View.INVISIBLE);
    }
}
