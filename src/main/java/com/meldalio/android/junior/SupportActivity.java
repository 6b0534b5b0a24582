/*
 * Collects a free-text support question plus an optional mood rating and posts it as feedback to
 * the backend. Tapping send checks the question, loads the logged-in user from the local database,
 * fills a Feedback with device, locale and timing details, and runs a RestTask POST. The task's
 * callback then opens either a thank-you or rate-the-app dialog, or an error dialog that offers to
 * send the same data by mail. The three mood buttons share one listener that writes
 * mSelectedRating. That value is read both when the feedback is built and when deciding whether to
 * ask for a store rating.
 */
package com.meldalio.android.junior;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldalio.android.domain.Feedback;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.enums.AppType;
import com.meldalio.android.domain.enums.Rating;
import com.meldalio.android.domain.wrapper.FeedbackWrapper;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.ContactUtil;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.RestTask;

import java.sql.SQLException;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class SupportActivity extends BaseActivity {

    private EditText mEditQuestion;
    private ImageButton mImageButtonSuper;
    private ImageButton mImageButtonGood;
    private ImageButton mImageButtonSoSo;

    /**
     * Holds the Rating constant chosen by the mood buttons, or null when the user taps none; a
     * null value is passed to the feedback as it is.
     */
    private String mSelectedRating = null;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        mEditQuestion = (EditText) findViewById(R.id.edit_question);
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new AnimatedOnClickListener(SupportActivity.this) {

            @Override
            public void onClickAnimated(final View v) {
                SupportActivity.this.onBackPressed();
            }
        });

        // hide ib_finish button
        ImageButton finishButton = (ImageButton) findViewById(R.id.ib_finish);
        finishButton.setVisibility(View.INVISIBLE);

        // hide stars in top/right corner
        StarsView stars = (StarsView) findViewById(R.id.stars_view);
        stars.setVisibility(View.INVISIBLE);

        ImageButton nextButton = (ImageButton) findViewById(R.id.ib_next);
        nextButton.setImageResource(R.drawable.icons_send);
        nextButton.setOnClickListener(new AnimatedOnClickListener(SupportActivity.this) {

            @Override
            public void onClickAnimated(final View v) {
                Editable question = mEditQuestion.getText();
                // An empty question never reaches the network; the user only sees a dialog that
                // can be dismissed, and the activity stays open.
                if (question == null || question.length() == 0) {
                    showEmptyQuestionDialog();
                } else {
                    final Context context = getApplicationContext();

                    User user = null;
                    // The user row is looked up by the name stored as currently logged in; a
                    // SQLException ends the click after printing the trace, so nothing is sent and
                    // no dialog appears.
                    try {
                        user = getDataBaseHelper().getUserDao()
                                .getUser(PreferencesHelper.getUserNameCurrentlyLoggedIn(context));
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }

                    final Feedback feedback = new Feedback();
                    // Posting time is stored in whole seconds by integer division, e.g. 5,500 ms
                    // becomes 5.
                    feedback.setPostedAt(System.currentTimeMillis() / 1000);
                    // If the package lookup fails, the app version is left unset and sending
                    // continues.
                    try {
                        feedback.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException ignore) {
                        // should not happen
                    }
                    feedback.setOsVersion(Build.VERSION.RELEASE);
                    feedback.setDeviceVersion(Build.MODEL);
                    feedback.setEmailAddress(user.getEmailAddress());
                    feedback.setLocale(Locale.getDefault().getLanguage());
                    // The zone offset in effect now, in milliseconds, is reduced to whole hours by
                    // integer division: 7,200,000 ms gives 2, and -18,000,000 ms gives -5.
                    feedback.setTimezone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60);
                    feedback.setRating(mSelectedRating);
                    feedback.setText(question.toString());
                    feedback.setAppType(AppType.JUNIOR);

                    // The wrapped feedback is POSTed to the URL from the default_backend_url
                    // resource, using credentials the builder reads from the database; nothing is
                    // sent until execute() is called below.
                    final RestTask restTask = new RestTask.Builder(context, FeedbackWrapper.class, HttpMethod.POST, R.string.default_backend_url)
                            .setCredentialsFromDb(getDataBaseHelper())
                            .setSendObject(new FeedbackWrapper(feedback))
                            .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

                                @Override
                                public void onPostExecute(HttpStatus status, final Object result, final Exception exception) {
                                    // Only 201 Created counts as success. Any other status goes to
                                    // the error dialog, which receives the built feedback so it
                                    // can be mailed instead.
                                    if (status == HttpStatus.CREATED) {
                                        SupportActivity.this.showOkDialog();
                                    } else {
                                        showErrorDialog(feedback);
                                    }
                                }
                            }).build();
                    restTask.execute();
                }
            }
        });

        // initialise ImageButtons for mood rating
        mImageButtonSuper = (ImageButton) findViewById(R.id.ib_super);
        mImageButtonGood = (ImageButton) findViewById(R.id.ib_good);
        mImageButtonSoSo = (ImageButton) findViewById(R.id.ib_so_so);

        // One listener serves all three mood buttons. The clicked button gets the active
        // background and sets the rating, and the other two are reset, so at most one appears
        // selected and the last tap wins.
        AnimatedOnClickListener onRatingChangedListener = new AnimatedOnClickListener(SupportActivity.this) {

            @Override
            public void onClickAnimated(final View v) {
                if (v == mImageButtonSuper) {
                    mSelectedRating = Rating.GREAT;
                    mImageButtonSuper.setBackgroundResource(R.drawable.elements_btn_mood_act);
                } else {
                    mImageButtonSuper.setBackgroundResource(R.drawable.elements_btn_mood);
                }
                if (v == mImageButtonGood) {
                    mSelectedRating = Rating.NICE;
                    mImageButtonGood.setBackgroundResource(R.drawable.elements_btn_mood_act);
                } else {
                    mImageButtonGood.setBackgroundResource(R.drawable.elements_btn_mood);
                }
                if (v == mImageButtonSoSo) {
                    mSelectedRating = Rating.BORING;
                    mImageButtonSoSo.setBackgroundResource(R.drawable.elements_btn_mood_act);
                } else {
                    mImageButtonSoSo.setBackgroundResource(R.drawable.elements_btn_mood);
                }
            }
        };

        // attach onClickListeners to ImageButtons
        mImageButtonSuper.setOnClickListener(onRatingChangedListener);
        mImageButtonGood.setOnClickListener(onRatingChangedListener);
        mImageButtonSoSo.setOnClickListener(onRatingChangedListener);
    }

    @Override
    protected void onDestroy() {
        // Drops the view and rating references before the base class tears down.
        mEditQuestion = null;
        mImageButtonGood = null;
        mImageButtonSoSo = null;
        mImageButtonSuper = null;
        mSelectedRating = null;
        super.onDestroy();
    }

    /**
     * Shows an "ok" dialog.
     */
    public void showEmptyQuestionDialog() {
        // Title-only dialog; its single button just dismisses it and leaves the question field as
        // it was.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.question_is_empty);
        builder.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows an "ok" dialog.
     */
    public void showOkDialog() {
        // This runs from the RestTask callback, which can arrive after the activity has started
        // finishing, so no dialog is shown in that case.
        if (!isFinishing()) {
            // The rating prompt appears only when the user chose the top mood and preferences say
            // the app is not rated yet. The reference comparison matches because mSelectedRating
            // is assigned the Rating.GREAT constant itself.
            if (mSelectedRating == Rating.GREAT && !PreferencesHelper.isAppRated(this)) {
                new AlertDialog.Builder(this).setTitle(R.string.support_and_feedback).setMessage(
                        getResources().getText(R.string.you_will_hear_from_us) + "\n"
                                + getResources().getText(R.string.please_rate_the_app)).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The store app URI is tried first; if no activity handles it, the
                                // same package id is opened as a web store page. Either way the
                                // app is marked rated and the activity finishes.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketStore + getPackageName())));
                                    PreferencesHelper.setAppRated(SupportActivity.this, true);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketBrowser + getPackageName())));
                                    PreferencesHelper.setAppRated(SupportActivity.this, true);
                                }
                                SupportActivity.this.finish();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Declining closes the activity without marking the app rated, so the
                        // prompt can appear again after a later top-rated message.
                        SupportActivity.this.finish();
                    }
                }).show();
            } else {

                // Without the rating prompt, a plain thank-you dialog is shown whose button
                // finishes the activity.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.thank_you);
                builder.setMessage(R.string.you_will_hear_from_us);
                builder.setNeutralButton(R.string.ok, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        SupportActivity.this.finish();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Shows an "ok" - "via mail" dialog.
     */
    public void showErrorDialog(final Feedback feedback) {
        // Same guard as in showOkDialog, since this is also reached from the network callback.
        if (!isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.could_not_send_message_pleas_retry_later);
            // OK only dismisses, keeping the typed question so the user can press send again.
            builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(R.string.via_mail, new AlertDialog.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The mail body is the question as it currently stands in the field, then a
                    // blank line, then the feedback's string form; address and subject come from
                    // string resources.
                    Editable question = SupportActivity.this.mEditQuestion.getText();
                    String support = question.toString() + "\n\n" + feedback.toString();
                    ContactUtil.composeMail(SupportActivity.this, getString(R.string.support_email_address),
                            getString(R.string.support_email_subject), support);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Each prefix is completed with getPackageName() to form the store app URI and the browser
     * fallback URL used by the rating prompt.
     */
    public static final String marketStore = "market://details?id=";
    public static final String marketBrowser = "http://play.google.com/store/apps/details?id=";
}
