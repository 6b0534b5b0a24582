/*
 * Shows the final summary step of log-entry editing: the current log entry's date, time, tags,
 * blood glucose, meal, insulin and note, each section marked with filled or empty star icons.
 * Tapping a section switches the editing activity to the tab for that part, and tapping date or
 * time opens pickers that write back into the entry through the shared UTC calendar. The send
 * button saves the entry locally, PUTs it to the backend, then POSTs a mentor notification
 * request; on success MainActivity is started, and on failure a dialog offers to call or text the
 * first mentor. A progress dialog covers both network calls and is dismissed before any dialog or
 * screen change.
 */
package com.meldalio.android.junior;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meldalio.android.databae.DatabaseHelper;
import com.meldalio.android.dialogs.RangeDatePickerDialog;
import com.meldalio.android.dialogs.RangeTimePickerDialog;
import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.LogEntryNotificationParams;
import com.meldalio.android.domain.Mentoring;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.enums.LogEntryStatus;
import com.meldalio.android.domain.wrapper.LogEntryNotificationParamsWrapper;
import com.meldalio.android.domain.wrapper.LogEntryWrapper;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.preferences.PreferencesHelper;
import com.meldalio.android.junior.util.ContactUtil;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.PointsUtil;
import com.meldalio.android.junior.util.SoundUtil;
import com.meldalio.android.junior.util.TagsUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.net.RestTask;
import com.meldalio.android.text.UtcDateFormat;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Works on currentEntry inherited from BaseEditFragment; setUpControls refreshes it from the
 * application object and every other method here reads or changes that same instance.
 */
public class SummaryFragment extends BaseEditFragment {

  public static final String TAG = "SummaryFragment";

  /**
   * Both formats come from UtcDateFormat, so they print the calendar's UTC fields exactly as the
   * pickers set them, with no shift to the device zone.
   */
  private DateFormat mDateFormatDate, mDateFormatTime;
  private ImageButton mIbSaveAndNotify;
  /**
   * Holds the entry's time and is shared by the display, both pickers and the value written back
   * to the entry; its fields are only meaningful once setUpControls has loaded the entry's time.
   */
  private Calendar mCalendar;
  /**
   * Supplies display units, the decimal format, the insulin type and the glucose thresholds used
   * by setUpControls, notifyMentor and startMainActivity.
   */
  private TherapySettings mSettings;

  private TextView mTextTime, mTextDate;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_summary, null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Must be loaded here, before setUpControls runs, because every value shown there is converted
    // and formatted through these settings.
    mSettings = TherapySettings.getInstance(getActivity());

    ImageButton ibFinish = (ImageButton) findViewById(R.id.ib_finish);
    ibFinish.setBackgroundResource(R.drawable.elements_btn_cancel);
    ibFinish.setImageResource(R.drawable.icons_cancel);
    // The cast requires the host to be EditEntryActivity; any other host would throw
    // ClassCastException on tap.
    ibFinish.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
      @Override
      public void onClickAnimated(View v) {
        ((EditEntryActivity) getActivity()).exitActivityChecked();
      }
    });

    ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
    // Checked for null because the layout may omit the back button; the other buttons are
    // dereferenced without a check.
    if (ibBack != null) {
      ibBack.setOnClickListener(new AnimatedOnClickListener(getActivity()) {
        @Override
        public void onClickAnimated(View v) {
          getActivity().onBackPressed();
        }
      });
    }

    mIbSaveAndNotify = (ImageButton) findViewById(R.id.ib_next);
    mIbSaveAndNotify.setImageResource(R.drawable.icons_send);
    mIbSaveAndNotify.setOnClickListener(new AnimatedOnClickListener(getActivity()) {

      @Override
      public void onClickAnimated(View v) {
        // An entry with UPDATED status is being edited again, so an edit event is tracked in
        // addition to the save-and-send event.
        if (LogEntryStatus.UPDATED == currentEntry.getStatus().intValue()) {
          MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_EDIT_ENTRY, getDataBaseHelper());
        }
        MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_SAVE_AND_SEND_ENTRY, getDataBaseHelper());
        SoundUtil.playSound(getActivity(), SoundUtil.SOUND_SEND);
        // The local save happens before the network call, so the entry is stored even when sending
        // fails; saveToDb swallows SQL errors, so sending proceeds either way.
        saveToDb(currentEntry);
        // we are notifying -> set with notify = true
        send(true);
      }
    });

    ImageButton ibSave = (ImageButton) findViewById(R.id.ib_save);
    // Hidden because this screen saves only as part of sending.
    ibSave.setVisibility(View.INVISIBLE);

    ViewGroup vgTags = (ViewGroup) findViewById(R.id.layout_tags);
    // Each section row switches the activity to the tab whose fragment edits that part of the
    // entry.
    vgTags.setOnClickListener(new ShowTabListener(SelectTagFragment.TAG));

    ViewGroup vgBloodGlucose = (ViewGroup) findViewById(R.id.layout_blood_glucose);
    vgBloodGlucose.setOnClickListener(new ShowTabListener(BloodGlucoseFragment.TAG));

    ViewGroup vgMeal = (ViewGroup) findViewById(R.id.layout_meal);
    vgMeal.setOnClickListener(new ShowTabListener(MealFragment.TAG));

    ViewGroup vgInsuline = (ViewGroup) findViewById(R.id.layout_insuline);
    vgInsuline.setOnClickListener(new ShowTabListener(InsulineFragment.TAG));

    ViewGroup vgNote = (ViewGroup) findViewById(R.id.layout_note);
    vgNote.setOnClickListener(new ShowTabListener(NoteFragment.TAG));

    // setup date/time field -- all time stamps are UTC
    mDateFormatDate = UtcDateFormat.getInstance(getString(R.string.date_format_day_month));
    mDateFormatTime = UtcDateFormat.getInstance(getString(R.string.date_format_time));
    // Kept in UTC to match the formatters, so picker fields, displayed text and the stored seconds
    // value all agree.
    mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // setup date view
    mTextTime = (TextView) findViewById(R.id.text_time);
    mTextDate = (TextView) findViewById(R.id.text_date);
    mTextDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDatePickerDialog();
      }
    });
    mTextTime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showTimePickerDialog();
      }
    });

  }

  @Override
  public void onDestroy() {
    // Clearing mProgressDialog means a later showProgressDialog would build a fresh dialog instead
    // of reusing one tied to the old activity.
    mCalendar = null;
    mDateFormatDate = null;
    mDateFormatTime = null;
    mIbSaveAndNotify = null;
    mProgressDialog = null;
    mTextDate = null;
    mTextTime = null;

    super.onDestroy();
  }

  @Override
  public boolean isValid() {
    // The summary has no input of its own, so it always passes and showError has nothing to show.
    return true;
  }

  @Override
  public void showError() {
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setUpControls() {
    JuniorApplication app = (JuniorApplication) getActivity().getApplication();
    // Re-read from the application on every call so changes made in the other tabs appear here.
    currentEntry = app.getCurrentLogEntry();

    // The stored value is in seconds; the long literal keeps the multiplication by 1000 in long
    // arithmetic.
    mCalendar.setTimeInMillis(currentEntry.getDateOfEntryLocal() * 1000L);
    fillHeaderStars();
    // The send button is shown only when the entry has some content.
    if (currentEntry != null && !currentEntry.isEmpty()) {
      mIbSaveAndNotify.setVisibility(View.VISIBLE);
    } else {
      mIbSaveAndNotify.setVisibility(View.INVISIBLE);
    }

    // These two drawables are reused for every star: the first marks a filled section, the second
    // an empty one.
    Drawable dwStarAct = getResources().getDrawable(R.drawable.elements_points3_act);
    Drawable dwStarIn = getResources().getDrawable(R.drawable.elements_points3);
    mTextDate.setText(mDateFormatDate.format(mCalendar.getTime()));
    mTextTime.setText(mDateFormatTime.format(mCalendar.getTime()));

    TagsUtil tagsUtil = TagsUtil.getInstance(getActivity());
    Set<Tag> tags = tagsUtil.getTags(currentEntry);
    // Up to three tag icons are filled in iteration order, one next() per slot; with two tags,
    // slots one and two show icons and slot three is left as it was.
    Iterator<Tag> tagIterator = tags.iterator();
    ImageView ivTag1 = (ImageView) findViewById(R.id.iv_tag_1);
    if (tags.size() > 0) {
      ivTag1.setImageDrawable(tagsUtil.getIconActive(tagIterator.next()));
      ivTag1.setVisibility(View.VISIBLE);
    }
    ImageView ivTag2 = (ImageView) findViewById(R.id.iv_tag_2);
    if (tags.size() > 1) {
      ivTag2.setImageDrawable(tagsUtil.getIconActive(tagIterator.next()));
      ivTag2.setVisibility(View.VISIBLE);
    }
    ImageView ivTag3 = (ImageView) findViewById(R.id.iv_tag_3);
    if (tags.size() > 2) {
      ivTag3.setImageDrawable(tagsUtil.getIconActive(tagIterator.next()));
      ivTag3.setVisibility(View.VISIBLE);
    }

    ImageView ivStarTag = (ImageView) findViewById(R.id.image_star_tag);
    // One tag is enough to fill the tag star.
    if (tags.size() > 0) {
      ivStarTag.setImageDrawable(dwStarAct);
    } else {
      ivStarTag.setImageDrawable(dwStarIn);
    }

    ImageView ivStarBlood1 = (ImageView) findViewById(R.id.image_star_blood_1);
    Float fValue;
    TextView tvBloodGlucose = (TextView) findViewById(R.id.text_blood_glucose);
    // Null or NaN means no measurement; a value fills the first two glucose stars and the third
    // depends on the photo check below.
    fValue = currentEntry.getBloodGlucoseMeasurement(mSettings);
    if (fValue == null || fValue.isNaN()) {
      ivStarBlood1.setImageDrawable(dwStarIn);
    } else {
      tvBloodGlucose.setText(mSettings.getDecimalFormat().format(fValue));
      ivStarBlood1.setImageDrawable(dwStarAct);
      ImageView ivStarBlood2 = (ImageView) findViewById(R.id.image_star_blood_2);
      ivStarBlood2.setImageDrawable(dwStarAct);
    }

    // Image index 0 is checked as the blood glucose photo and index 1 as the meal photo; a list
    // holding only one valid image fills glucose star three but leaves meal star three empty.
    List<Image> images = currentEntry.getMealImages();
    ImageView ivStarBlood3 = (ImageView) findViewById(R.id.image_star_blood_3);
    // check for a valid bg photo
    if (images == null || images.size() <= 0 || !PointsUtil.isImageValid(getActivity(), images.get(0))) {
      ivStarBlood3.setImageDrawable(dwStarIn);
    } else {
      ivStarBlood3.setImageDrawable(dwStarAct);
    }

    TextView tvBloodGlucoseUnit = (TextView) findViewById(R.id.text_blood_glucose_unit);
    if (mSettings.isUnitMgDl()) {
      tvBloodGlucoseUnit.setText(R.string.mg_dl);
    } else {
      tvBloodGlucoseUnit.setText(R.string.mmol_l);
    }

    ImageView ivStarMeal1 = (ImageView) findViewById(R.id.image_star_meal_1);
    ImageView ivStarMeal2 = (ImageView) findViewById(R.id.image_star_meal_2);
    TextView tvMealCarbo = (TextView) findViewById(R.id.text_meal_carbo);
    fValue = currentEntry.getMealCarbohydrates(mSettings);
    if (fValue == null || fValue.isNaN()) {
      ivStarMeal1.setImageDrawable(dwStarIn);
      ivStarMeal2.setImageDrawable(dwStarIn);
    } else {
      tvMealCarbo.setText(mSettings.getDecimalFormat().format(fValue));
      ivStarMeal1.setImageDrawable(dwStarAct);
      ivStarMeal2.setImageDrawable(dwStarAct);
    }
    ImageView ivStarMeal3 = (ImageView) findViewById(R.id.image_star_meal_3);
    // check for a valid meal photo
    if (images == null || images.size() <= 1 || !PointsUtil.isImageValid(getActivity(), images.get(1))) {
      ivStarMeal3.setImageDrawable(dwStarIn);
    } else {
      ivStarMeal3.setImageDrawable(dwStarAct);
    }

    TextView tvMealUnit = (TextView) findViewById(R.id.text_meal_unit);
    // A ratio of one gram per unit means carbohydrates are counted in grams; any other ratio is
    // labelled as bread units.
    if (mSettings.getCarbohydratesGramPerUnit() == 1) {
      tvMealUnit.setText(R.string.gram);
    } else {
      tvMealUnit.setText(R.string.bread_unit_short);
    }

    // Set by either a bolus or a basal value; both insulin stars are filled together if either is
    // present.
    boolean hasInsuline = false;

    TextView tvBolus = (TextView) findViewById(R.id.text_bolus);
    fValue = currentEntry.getInsulineBolusUnits(mSettings);
    if (fValue == null || fValue.isNaN()) {
      // nothing to do
    } else {
      hasInsuline = true;
      tvBolus.setText(mSettings.getDecimalFormat().format(fValue));
    }

    TextView tvBasal = (TextView) findViewById(R.id.text_basal);
    // Pen users enter basal as a number of units; for other insulin types the entry builds a basal
    // string, and any non-empty string counts as insulin.
    if (TherapySettings.INSULINE_TYPE_PEN.equals(mSettings.getInsolineType())) {
      fValue = currentEntry.getPenBasalInjectionUnits();
      if (fValue == null || fValue.isNaN()) {
        // nothing to do
      } else {
        hasInsuline = true;
        tvBasal.setText(mSettings.getDecimalFormat().format(fValue));
      }
    } else {
      String basalString = currentEntry.getBasalString(mSettings);
      tvBasal.setText(basalString);
      if (basalString != null && basalString.length() > 0) {
        hasInsuline = true;
      }
    }

    ImageView ivStarInsuline2 = (ImageView) findViewById(R.id.image_star_insuline_2);
    ImageView ivStarInsuline1 = (ImageView) findViewById(R.id.image_star_insuline_1);
    if (hasInsuline) {
      ivStarInsuline2.setImageDrawable(dwStarAct);
      ivStarInsuline1.setImageDrawable(dwStarAct);
    } else {
      ivStarInsuline2.setImageDrawable(dwStarIn);
      ivStarInsuline1.setImageDrawable(dwStarIn);
    }

    TextView tvNote = (TextView) findViewById(R.id.text_note);
    String sValue = currentEntry.getNote();
    tvNote.setText(sValue);
    ImageView ivStarNote = (ImageView) findViewById(R.id.image_star_note);
    // A null or empty note leaves the note star empty.
    if (sValue == null || sValue.length() <= 0) {
      ivStarNote.setImageDrawable(dwStarIn);
    } else {
      ivStarNote.setImageDrawable(dwStarAct);
    }
  }

  @Override
  public void clearValues() {
    // do nothing here. Values aren't changed here.
  }

  /**
   * Holds the tag of the fragment to show; like the cancel button, it assumes the host is
   * EditEntryActivity.
   */
  private class ShowTabListener implements View.OnClickListener {

    String fragmentTag;

    public ShowTabListener(String fragmentTag) {
      this.fragmentTag = fragmentTag;
    }

    @Override
    public void onClick(View v) {
      ((EditEntryActivity) getActivity()).setCurrentTabByTag(fragmentTag);
    }
  }

  /**
   * Setting only year, month and day keeps the hour and minute already in the calendar, so the
   * time text is redrawn unchanged.
   */
  private DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      mCalendar.set(year, monthOfYear, dayOfMonth);
      mTextDate.setText(mDateFormatDate.format(mCalendar.getTime()));
      mTextTime.setText(mDateFormatTime.format(mCalendar.getTime()));
      // Save this value
      currentEntry.setDateOfEntryLocal(mCalendar.getTimeInMillis() / 1000);
      currentEntry.setDateSetManually(true);
    }
  };

  private TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      // Only hour and minute change; the day stays as last set by the date picker or the entry.
      mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
      mCalendar.set(Calendar.MINUTE, minute);
      Date date = mCalendar.getTime();
      mDateFormatTime = UtcDateFormat.getInstance(getString(R.string.date_format_time));
      mTextDate.setText(mDateFormatDate.format(date));
      mTextTime.setText(mDateFormatTime.format(date));
      // Save this value
      currentEntry.setDateOfEntryLocal(date.getTime() / 1000);
      currentEntry.setDateSetManually(true);
    }
  };

  @SuppressWarnings("deprecation")
  private void showDatePickerDialog() {
    // The picker opens at the calendar's current day, and the maximum date is the device's current
    // time, so future days cannot be chosen.
    RangeDatePickerDialog dpd =
        new RangeDatePickerDialog(
            getActivity(),
            onDateSet,
            mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH),
            mCalendar.get(Calendar.DAY_OF_MONTH));
    // The positive button is relabelled as save and keeps the dialog itself as its listener.
    dpd.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.save), dpd);
    dpd.setMaxDate(Calendar.getInstance());
    dpd.show();
  }

  @SuppressWarnings("deprecation")
  private void showTimePickerDialog() {
    RangeTimePickerDialog tpd =
        new RangeTimePickerDialog(
            getActivity(),
            onTimeSet,
            mCalendar.get(Calendar.HOUR_OF_DAY),
            mCalendar.get(Calendar.MINUTE),
            android.text.format.DateFormat.is24HourFormat(getActivity()));
    tpd.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.save), tpd);
    // if the selected day is today, allow times only up to now
    Calendar cal = Calendar.getInstance();
    if (cal.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
        && cal.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)) {
      tpd.setMax(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }
    tpd.show();
  }

  /**
   * SQL errors are logged and swallowed, so callers continue as if the save had succeeded.
   */
  private void saveToDb(LogEntry entry) {
    DatabaseHelper dataBaseHelper = getDataBaseHelper();
    try {
      dataBaseHelper.getLogEntriesDao().saveLogEntry(entry);
    } catch (SQLException e) {
      Log.e(SummaryFragment.class.getSimpleName(), "Error while saving log entry", e);
      e.printStackTrace();
    }
  }

  /**
   * @param notify
   *          after sending this log entry to the backend also let it notify all the mentors
   */
  private void send(final boolean notify) {
    // The progress dialog stays up until a callback in send or notifyMentor dismisses it or starts
    // another screen.
    showProgressDialog();

    LogEntryWrapper logWrapper = new LogEntryWrapper();
    logWrapper.setLogEntry(currentEntry);

    // send using REST
    new RestTask.Builder(getActivity(), LogEntryWrapper.class, HttpMethod.PUT, R.string.default_backend_url)
        .setCredentialsFromDb(getDataBaseHelper())
        .setId(currentEntry.getId())
        .setSendObject(logWrapper)
        .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

          @Override
          public void onPostExecute(HttpStatus status, Object result, Exception exception) {
            // On OK, the server's copy is stored locally: UPDATED if an image upload failed,
            // UNCHANGED otherwise. Control then moves on to the notification or to MainActivity.
            if (HttpStatus.OK.equals(status)) {
              LogEntryWrapper logWrapper = (LogEntryWrapper) result;

              LogEntry entry = logWrapper.getLogEntry();
              if (entry.isErrorOnImageUpload()) {
                // an image was not uploaded -> mark the log entry with the error status
                entry.setStatus(LogEntryStatus.UPDATED);
              } else {
                entry.setStatus(LogEntryStatus.UNCHANGED);
              }
              saveToDb(entry);
              if (notify) {
                notifyMentor();
              } else {
                startMainActivity();
              }
            } else if (HttpStatus.UNAUTHORIZED.equals(status)) {
              // login data may have changed - ask for the new password
              dismissProgressDialog();
              Dialogs.showEnterChangedPasswordDialog((BaseActivity) getActivity(), true);
            } else {
              if (notify) {
                showCallMentorDialog();
              } else {
                startMainActivity();
              }
            }
          }
        }).execute();
  }

  /**
   * Sends the carbohydrate gram ratio, the glucose unit and the device language with the request,
   * then POSTs it to the entry id followed by /notifyWithParams.
   */
  private void notifyMentor() {
    // create parameters notification email
    LogEntryNotificationParams notifyParams = new LogEntryNotificationParams();
    notifyParams.setExchangeGramRatio(mSettings.getCarbohydratesGramPerUnit());
    // if set to NOT using mg/dl -> is using mmol/l
    notifyParams.setUseMmolForBloodGlucoseMeasurement(!mSettings.isUnitMgDl());

    // get language
    String language = Locale.getDefault().getLanguage();

    // use user credentials and id and notify parameters to create a POST request
    new RestTask.Builder(getActivity(), LogEntryWrapper.class, HttpMethod.POST, R.string.default_backend_url)
        .setCredentialsFromDb(getDataBaseHelper())
        .setId(currentEntry.getId() + "/notifyWithParams")
        .setSendObject(new LogEntryNotificationParamsWrapper(notifyParams))
        .setAcceptLanguage(language)
        .setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {

          @Override
          public void onPostExecute(HttpStatus status, Object result, Exception exception) {
            dismissProgressDialog();
            // Only 204 No Content counts as a successful notification.
            if (status == HttpStatus.NO_CONTENT) {
              startMainActivity();
            } else if (HttpStatus.UNAUTHORIZED.equals(status)) {
              dismissProgressDialog();
              Dialogs.showEnterChangedPasswordDialog((BaseActivity) getActivity(), true);
            } else {
              showCallMentorDialog();
            }
          }
        }).build().execute();
  }

  /**
   * Loads the logged-in user's mentors; if none are found or the query fails, it returns after
   * dismissing progress, leaving the user on the summary screen.
   */
  private void showCallMentorDialog() {
    dismissProgressDialog();

    List<Mentoring> mentorings = null;
    try {
      mentorings =
          getDataBaseHelper().getUserDao().getMentors(
              PreferencesHelper.getUserNameCurrentlyLoggedIn(getActivity()));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    if (mentorings == null || mentorings.size() == 0) {
      return;
    }

    // inflate our dialog with the buttons to call or text the mentor
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_call_mentor, null);

    // offer a dialog to call the mentor if not possible to send the log entry
    final Dialog dialog =
        new AlertDialog.Builder(getActivity()).setView(view).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startMainActivity();
          }
        }).create();

    // Only the first mentor is used, and the call and text buttons are wired and enabled only when
    // that mentor has a phone number.
    final User mentor = mentorings.get(0).getMentor();
    if (mentor != null && mentor.getPhoneNumber() != null) {
      Button buttonCallMentor = (Button) view.findViewById(R.id.button_call_mentor);
      buttonCallMentor.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Call and text dismiss the dialog without leaving this screen; only the OK button goes
          // on to MainActivity.
          dialog.dismiss();
          ContactUtil.call(getActivity(), mentor.getPhoneNumber());
        }
      });
      buttonCallMentor.setEnabled(true);

      Button buttonTextMentor = (Button) view.findViewById(R.id.button_text_mentor);
      buttonTextMentor.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          ContactUtil.composeSMS(getActivity(), mentor.getPhoneNumber());
        }
      });
      buttonTextMentor.setEnabled(true);
    }

    // show the dialog
    dialog.show();
  }

  /**
   * Dismisses progress, clears the application's current entry, then starts MainActivity on top of
   * a cleared stack and finishes this activity.
   */
  private void startMainActivity() {
    dismissProgressDialog();
    // create a new intent and start over with the main activity
    Intent intent = new Intent(getActivity(), MainActivity.class);

    // pass a flag to the main activity to show dialog on hyper-/hypoglycemia
    Float bloodGlucose = currentEntry.getBloodGlucoseMeasurement(mSettings);
    // The hyper or hypo flag is set only for NEW entries with a non-zero glucose value; with a
    // high threshold of 180, 200 sets EXTRA_IS_HYPER, and a value equal to either threshold sets
    // neither flag.
    if (LogEntryStatus.NEW == currentEntry.getStatus().intValue() && bloodGlucose != null && bloodGlucose != 0) {
      if (bloodGlucose > mSettings.getBloodGlucoseHigh()) {
        intent.putExtra("EXTRA_IS_HYPER", true);
      } else if (bloodGlucose < mSettings.getBloodGlucoseLow()) {
        intent.putExtra("EXTRA_IS_HYPO", true);
      }
    }
    intent.putExtra("EXTRA_IS_RESUMED", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // empty stored log entry
    ((JuniorApplication) getActivity().getApplication()).setCurrentLogEntry(null);
    // finish edit activity - since we leave to MainActivity
    startActivity(intent);
    getActivity().finish();
  }

  // progress dialog shown while the entry is being saved
  private ProgressDialog mProgressDialog;

  private void showProgressDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(getActivity());
      mProgressDialog.setTitle(R.string.saving_entry);
      mProgressDialog.setCancelable(false);
    }
    if (!mProgressDialog.isShowing()) {
      mProgressDialog.show();
    }
  }

  private void dismissProgressDialog() {
    // Skipped when the fragment is detached or the activity is finishing, so no dismiss is
    // attempted on a window that is going away.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }
}
