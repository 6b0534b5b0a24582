/*
 * Edits the user's therapy settings: insulin type, blood glucose unit, carbohydrate unit size and
 * four glucose thresholds. Every control writes straight into the shared TherapySettings instance
 * as it changes. Nothing is persisted until save() passes validation and calls the instance's
 * save(). Leaving goes through onBackPressed: invalid thresholds block with a dialog, unsaved
 * changes trigger a question, and otherwise the activity leaves. Discarding reloads the stored
 * values into the instance before leaving. A unit change rewrites the four threshold fields, and
 * the carb spinner and seek bar are kept in step through updateSeekBar.
 */
package com.meldalio.android.junior;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.enums.BloodGlucoseBoarders;
import com.meldalio.android.domain.validators.TherapySettingsBloodGlucoseValidator;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.views.StarsView;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.text.FloatTextWatcher;

import java.text.DecimalFormat;

public class TherapySettingsActivity extends BaseActivity {

    /**
     * Comes from TherapySettings.getInstance, and edits made here change that instance in place
     * until save() persists them or discard() reloads them.
     */
    private TherapySettings mTherapySettings;

    private SeekBar mSeekBar;
    private TextView mCarbsText;
    private EditText mEditHigh;
    private EditText mEditGoalHigh;
    private EditText mEditGoalLow;
    private EditText mEditLow;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_therapy_settings);
        super.onCreate(savedInstanceState);

        MixpanelHelper.track(TherapySettingsActivity.this, MixpanelHelper.THERAPY_SETTINGS_OPENED, this.getDataBaseHelper());

        StarsView stars = (StarsView) this.findViewById(R.id.stars_view);
        stars.setVisibility(View.INVISIBLE);

        ImageButton finishBtn = (ImageButton) this.findViewById(R.id.ib_finish);
        finishBtn.setVisibility(View.INVISIBLE);

        ImageButton saveBtn = (ImageButton) this.findViewById(R.id.ib_save);
        saveBtn.setVisibility(View.INVISIBLE);

        // next is save
        ImageButton done = (ImageButton) this.findViewById(R.id.ib_next);
        // The next button is turned into the done action, which goes through save() rather than
        // leaving directly.
        done.setVisibility(View.VISIBLE);
        done.setBackgroundResource(R.drawable.elements_btn_done1);
        done.setImageResource(R.drawable.icons_done1);

        done.setOnClickListener(new AnimatedOnClickListener(TherapySettingsActivity.this) {

            @Override
            public void onClickAnimated(final View v) {
                TherapySettingsActivity.this.save();
            }
        });

        this.mTherapySettings = TherapySettings.getInstance(TherapySettingsActivity.this);

        // init and populate spinner for insulin type

        String[] insulinStrings = {getString(R.string.pen), getString(R.string.pump)};
        SpinnerAdapter insulinAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, insulinStrings);

        Spinner spinner = (Spinner) findViewById(R.id.spinner_insuline_type);
        spinner.setAdapter(insulinAdapter);

        // Any stored insulin type other than the pen constant selects the pump entry at index 1.
        if (TherapySettings.INSULINE_TYPE_PEN.equals(this.mTherapySettings.getInsolineType())) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Positions follow the order of insulinStrings: 0 is pen, 1 is pump.
                if (pos == 0) {
                    TherapySettingsActivity.this.mTherapySettings.setInsolineType(TherapySettings.INSULINE_TYPE_PEN);
                } else {
                    TherapySettingsActivity.this.mTherapySettings.setInsolineType(TherapySettings.INSULINE_TYPE_PUMP);
                }
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // init and populate spinner for blood glucose unit

        String[] unitStrings = {getString(R.string.mg_dl), getString(R.string.mmol_l)};
        SpinnerAdapter unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, unitStrings);

        spinner = (Spinner) findViewById(R.id.spinner_insuline_unit);
        spinner.setAdapter(unitAdapter);

        // Any stored unit other than mg/dL selects mmol/L at index 1.
        if (TherapySettings.BLOOD_GLUCOSE_UNIT_MG_DL.equals(this.mTherapySettings.getBloodGlucoseUnit())) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                if (pos == 0) {
                    TherapySettingsActivity.this.mTherapySettings.setBloodGlucoseUnit(TherapySettings.BLOOD_GLUCOSE_UNIT_MG_DL);
                } else {
                    TherapySettingsActivity.this.mTherapySettings.setBloodGlucoseUnit(TherapySettings.BLOOD_GLUCOSE_UNIT_MMOL_L);
                }
                // After a unit change, the four threshold fields and unit labels are rewritten
                // from the settings.
                updateBloodGlucoseBoarderEditTexts();
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // init and populate spinner for carb measure

        String[] carbMeasureStrings = {getString(R.string.grams), getString(R.string.bread_units)};
        SpinnerAdapter carbMeasureAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, carbMeasureStrings);

        spinner = (Spinner) findViewById(R.id.spinner_carb_measure);
        spinner.setAdapter(carbMeasureAdapter);

        // A value of 1 gram per unit means carbohydrates are counted in grams; any other value
        // means bread units of that many grams.
        if (this.mTherapySettings.getCarbohydratesGramPerUnit() == 1) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Choosing grams stores 1, disables the seek bar and greys its text. These
                // listeners use mSeekBar and mCarbsText, which are assigned further down in
                // onCreate, so those assignments must happen before any selection reaches this
                // listener.
                if (pos == 0) {
                    TherapySettingsActivity.this.mTherapySettings.setCarbohydratesGramPerUnit(1);
                    // ajust seekbar
                    TherapySettingsActivity.this.mSeekBar.setEnabled(false);
                    TherapySettingsActivity.this.mCarbsText.setTextColor(getResources().getColor(R.color.transparent_grey));
                } else {
                    // Switching to bread units keeps an existing size such as 12 and replaces only
                    // the grams marker 1 with the default_meal_exchange resource, so the switch
                    // does not leave the value at 1.
                    if (TherapySettingsActivity.this.mTherapySettings.getCarbohydratesGramPerUnit() == 1) {
                        TherapySettingsActivity.this.mTherapySettings.setCarbohydratesGramPerUnit(
                                getResources().getInteger(R.integer.default_meal_exchange));
                    }
                    // ajust seekbar
                    TherapySettingsActivity.this.mSeekBar.setEnabled(true);
                    TherapySettingsActivity.this.mCarbsText.setTextColor(getResources().getColor(R.color.brown_dark));
                }
                updateSeekBar();
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // init and populate seekbar for one meal exchange text

        this.mCarbsText = (TextView) findViewById(R.id.text_carbos);
        this.mSeekBar = (SeekBar) findViewById(R.id.seek_bar_carbos);

        // progress is added to min value
        this.mSeekBar.setMax(19);

        this.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(final SeekBar seekBar) {
            }

            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // After storing, updateSeekBar computes the progress back from the stored size,
                // e.g. 12 - 1 = 11, and refreshes the label text.
                TherapySettingsActivity.this.mTherapySettings.setCarbohydratesGramPerUnit(progress + 1);
                updateSeekBar();
            }
        });

        this.updateSeekBar();

        // init blood glucose input controls

        this.mEditHigh = (EditText) findViewById(R.id.edit_high);
        // Each threshold field writes its parsed float into the settings as its text changes;
        // parsing is handled by FloatTextWatcher.
        this.mEditHigh.addTextChangedListener(new FloatTextWatcher() {

            @Override
            public void afterFloatTextChanged(final float fValue) {
                TherapySettingsActivity.this.mTherapySettings.setBloodGlucoseHigh(fValue);
            }
        });

        this.mEditGoalLow = (EditText) findViewById(R.id.edit_goal_low);
        this.mEditGoalLow.addTextChangedListener(new FloatTextWatcher() {

            public void afterFloatTextChanged(final float fValue) {
                TherapySettingsActivity.this.mTherapySettings.setBloodGlucoseGoalLow(fValue);
            }

        });

        this.mEditGoalHigh = (EditText) findViewById(R.id.edit_goal_high);
        this.mEditGoalHigh.addTextChangedListener(new FloatTextWatcher() {

            public void afterFloatTextChanged(final float fValue) {
                TherapySettingsActivity.this.mTherapySettings.setBloodGlucoseGoalHigh(fValue);
            }

        });

        this.mEditLow = (EditText) findViewById(R.id.edit_low);
        this.mEditLow.addTextChangedListener(new FloatTextWatcher() {

            public void afterFloatTextChanged(final float fValue) {
                TherapySettingsActivity.this.mTherapySettings.setBloodGlucoseLow(fValue);
            }
        });

        // Fills the four threshold fields and unit labels from the settings after their watchers
        // are attached, so these setText calls reach the watchers too.
        updateBloodGlucoseBoarderEditTexts();
    }

    @Override
    protected void onDestroy() {
        // Clears view and settings references before the base class tears down.
        mCarbsText = null;
        mEditGoalHigh = null;
        mEditGoalLow = null;
        mEditHigh = null;
        mEditGoalLow = null;
        mSeekBar = null;
        mTherapySettings = null;
        super.onDestroy();
    }

    private void save() {
        // Persists only when all four thresholds validate. The exit then goes through this class's
        // onBackPressed, which runs its checks again before leaving.
        if (this.isValid()) {
            this.mTherapySettings.save();
            MixpanelHelper.track(TherapySettingsActivity.this, MixpanelHelper.THERAPY_SETTINGS_SAVED, this.getDataBaseHelper());
            this.onBackPressed();
        } else {
            this.showInvalidGlucoseBoarderDialog();
        }
    }

    private void discard() {
        // Reloads the stored values into the shared instance, dropping edits, then calls the base
        // onBackPressed directly so the validity and unsaved-change checks of this class's
        // override are skipped.
        this.mTherapySettings.load();
        super.onBackPressed();
    }

    private boolean isValid() {
        // Each boundary (hypo, goal low, goal high, hyper) has its own validator over the same
        // settings. Because &= does not short-circuit, all four run, and the result is true only
        // if every one passes.
        boolean isValid = new TherapySettingsBloodGlucoseValidator(mTherapySettings, BloodGlucoseBoarders.HYPO).isValid();
        isValid &= new TherapySettingsBloodGlucoseValidator(mTherapySettings, BloodGlucoseBoarders.GOAL_LOW).isValid();
        isValid &= new TherapySettingsBloodGlucoseValidator(mTherapySettings, BloodGlucoseBoarders.GOAL_HIGH).isValid();
        isValid &= new TherapySettingsBloodGlucoseValidator(mTherapySettings, BloodGlucoseBoarders.HYPER).isValid();

        return isValid;
    }

    /**
     * Shows an error dialog when user entered invalid glucose borders.
     */
    public void showInvalidGlucoseBoarderDialog() {
        if (!this.isFinishing()) {
            // OK keeps the screen open for correction, while cancel discards every edit and leaves
            // through discard().
            new AlertDialog.Builder(this).setTitle(R.string.error_header_invalid_settings)
                    .setMessage(R.string.error_message_invalid_bg_ranges).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            TherapySettingsActivity.this.discard();
                        }
                    }).show();
        }
    }

    private void updateBloodGlucoseBoarderEditTexts() {
        // Values are formatted with the DecimalFormat the settings return, so the shown digits
        // follow that format.
        final DecimalFormat df = this.mTherapySettings.getDecimalFormat();

        this.mEditHigh.setText(df.format(this.mTherapySettings.getBloodGlucoseHigh()));
        this.mEditGoalLow.setText(df.format(this.mTherapySettings.getBloodGlucoseGoalLow()));
        this.mEditGoalHigh.setText(df.format(this.mTherapySettings.getBloodGlucoseGoalHigh()));
        this.mEditLow.setText(df.format(this.mTherapySettings.getBloodGlucoseLow()));

        // The hyper, goal and hypo unit labels always show the same unit text.
        if (this.mTherapySettings.isUnitMgDl()) {
            TextView hyperUnitText = (TextView) findViewById(R.id.text_hyper_unit);
            hyperUnitText.setText(R.string.mg_dl);
            TextView goalUnitText = (TextView) findViewById(R.id.text_goal_unit);
            goalUnitText.setText(R.string.mg_dl);
            TextView hypoUnitText = (TextView) findViewById(R.id.text_hypo_unit);
            hypoUnitText.setText(R.string.mg_dl);
        } else {
            TextView hyperUnitText = (TextView) findViewById(R.id.text_hyper_unit);
            hyperUnitText.setText(R.string.mmol_l);
            TextView goalUnitText = (TextView) findViewById(R.id.text_goal_unit);
            goalUnitText.setText(R.string.mmol_l);
            TextView hypoUnitText = (TextView) findViewById(R.id.text_hypo_unit);
            hypoUnitText.setText(R.string.mmol_l);
        }
    }

    private void updateSeekBar() {
        int exchange = this.mTherapySettings.getCarbohydratesGramPerUnit();
        // Grams mode (1) puts the bar at 0 and shows the grams text. Otherwise the progress is the
        // size minus one, e.g. 12 grams gives progress 11, and the label is formatted with 12.
        if (exchange == 1) {
            this.mSeekBar.setProgress(0);
            this.mCarbsText.setText(getText(R.string.carbs_are_measured_in_grams));
        } else {
            this.mSeekBar.setProgress(exchange - 1);
            this.mCarbsText.setText(
                    String.format(getString(R.string.one_meal_exchange_equals_x_grams_of_carbs), this.mTherapySettings.getCarbohydratesGramPerUnit()));
        }
    }

    /**
     * Shows an dialog asking for want to save unsaved changes. yes -> save, no ->
     * discard change and return to previous activity.
     */
    public void showUnsavedDataDialog() {
        if (!this.isFinishing()) {
            // Yes dismisses and then tries save(), which can still show the invalid-threshold
            // dialog; No discards the edits and leaves.
            new AlertDialog.Builder(this).setTitle(R.string.save).setMessage(R.string.should_changes_be_saved)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            TherapySettingsActivity.this.save();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            TherapySettingsActivity.this.discard();
                        }
                    }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Validity is checked before unsaved changes, so invalid thresholds show the error dialog
        // even when changes are pending. Only valid settings with no unsaved changes leave
        // directly.
        if (!this.isValid()) {
            this.showInvalidGlucoseBoarderDialog();
        } else if (this.mTherapySettings.hasUnsavedChanges()) {
            this.showUnsavedDataDialog();
        } else {
            super.onBackPressed();
        }
    }
}
