/*
 * Edits the insulin part of the current log entry. Bolus is always typed into a text field. Basal
 * is typed in pen mode, or chosen as a pump temporary basal in a dialog when TherapySettings says
 * pump. Every edit parses the fields into currentEntry, recomputes points and shows or hides the
 * finish button. showError attaches range-checking watchers and clearValues removes them; the
 * next/back buttons switch EditEntryActivity to the note or meal tab.
 */
package com.meldalio.android.junior;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldalio.android.dialogs.PumpBasalDialogBuilder;
import com.meldalio.android.domain.TherapySettings;
import com.meldalio.android.domain.validators.LogEntryValidator;
import com.meldalio.android.junior.dialogs.Dialogs;
import com.meldalio.android.junior.listener.ImageHintOnFocusChangeListener;
import com.meldalio.android.junior.util.MixpanelHelper;
import com.meldalio.android.junior.util.PointsUtil;
import com.meldalio.android.listeners.AnimatedOnClickListener;
import com.meldalio.android.text.SimpleTextWatcher;
import com.meldalio.android.text.ValidateFloatTextWatcher;
import com.meldalio.android.util.MLog;
import com.meldalio.android.util.TextUtil;

public class InsulineFragment extends BaseEditFragment {

    public static final String TAG = "InsulineFragment";

    private EditText mEditBasal;
    private EditText mEditBolus;
    /**
     * These two views are looked up only in pump mode and stay null for pen users.
     */
    private TextView mTextBasalDuration;
    private TextView mTextBasalPercentage;

    private TherapySettings mSettings;

    /**
     * Make each tracking event fire at most once per fragment instance. mIsBasalAdded is shared by
     * the pump dialog and the pen basal field.
     */
    private boolean mIsBolusAdded = false;
    private boolean mIsBasalAdded = false;

    /**
     * Created lazily by showError and kept so clearValues can detach them again.
     */
    private TextWatcher mErrorTextWatcherBolus = null;
    private TextWatcher mErrorTextWatcherBasal = null;

    /**
     * Runs after every edit of either field. It does nothing while currentEntry is null; otherwise
     * it stores the values and enables finish only when the entry is neither empty nor invalid.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(final Editable s) {
            if (currentEntry != null) {
                setValueToCurrentEntry();

                // enable/disable finish button
                if (currentEntry.isEmptyOrInValid()) {
                    hideFinish(false);
                } else {
                    showFinish();
                }
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root is not attached to or measured against
        // the container here.
        return inflater.inflate(R.layout.fragment_insuline, null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSettings = TherapySettings.getInstance(getActivity());

        // Navigation button
        final ImageButton ib = (ImageButton) findViewById(R.id.ib_next);
        ib.setImageResource(R.drawable.icons_next_note);

        ib.setOnClickListener(new AnimatedOnClickListener(getActivity()) {

            @Override
            public void onClickAnimated(final View v) {

                // Next stores the field values before switching to the note tab. Back does not
                // need this, because the text watcher has already stored each edit as it was
                // typed.
                setValueToCurrentEntry();

                final EditEntryActivity activity = (EditEntryActivity) getActivity();
                activity.setCurrentTabByTag(NoteFragment.TAG);
            }
        });

        ImageButton ib1 = (ImageButton) findViewById(R.id.ib_back);
        ib1.setOnClickListener(new AnimatedOnClickListener(getActivity()) {

            @Override
            public void onClickAnimated(final View v) {

                final EditEntryActivity activity = (EditEntryActivity) getActivity();
                activity.setCurrentTabByTag(MealFragment.TAG);
            }
        });

        mEditBolus = (EditText) findViewById(R.id.edit_bolus);
        mEditBasal = (EditText) findViewById(R.id.edit_basal);

        // Add Listener to Edit
        mEditBolus.addTextChangedListener(textWatcher);
        mEditBasal.addTextChangedListener(textWatcher);

        // Each field shows its own numbers image hint while focused.
        mEditBolus
            .setOnFocusChangeListener(new ImageHintOnFocusChangeListener(
                R.drawable.bitmap_icons_numbers2));
        mEditBasal
            .setOnFocusChangeListener(new ImageHintOnFocusChangeListener(
                R.drawable.bitmap_icons_numbers1));

        TextView tv = (TextView) findViewById(R.id.text_bubble);
        tv.setText(R.string.inject_insuline);

        final View.OnClickListener onClickOpenHelpDialog = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The help text depends on whether the settings say pen or pump.
                final int msg = mSettings.isInsulineTypePen() ?
                    R.string.inject_insuline_pen_description
                    : R.string.inject_insuline_pump_description;

                Dialogs.showBubbleDialog(getActivity(), msg, R.drawable.elements_bubble_blue, 0);
            }
        };

        // Both the junior image and the speech bubble open the same help dialog.
        View view = findViewById(R.id.image_junior);
        view.setOnClickListener(onClickOpenHelpDialog);

        tv.setOnClickListener(onClickOpenHelpDialog);
    }

    @Override
    public void onDestroy() {
        // Drops the view and watcher references before the base class tears down.
        mEditBolus = null;
        mEditBasal = null;
        mTextBasalDuration = null;
        mTextBasalPercentage = null;
        mErrorTextWatcherBolus = null;
        mErrorTextWatcherBasal = null;

        super.onDestroy();
    }

    @Override
    public void setUpControls() {
        super.setUpControls();

        ViewGroup vgBasal = (ViewGroup) findViewById(R.id.layout_basal);
        ViewGroup vgBasis = (ViewGroup) findViewById(R.id.layout_basis);

        // Any insulin type other than pump, including null, takes the pen path.
        if (TherapySettings.INSULINE_TYPE_PUMP.equals(mSettings.getInsolineType())) {
            // In pump mode the pen basis layout is removed and basal is edited through the
            // temporary basal texts, which open the dialog when tapped.
            vgBasis.setVisibility(View.GONE);
            vgBasal.setVisibility(View.VISIBLE);

            mTextBasalDuration = (TextView) findViewById(R.id.text_basal_duration);
            mTextBasalPercentage = (TextView) findViewById(R.id.text_basal_percentage);

            setPumpBasalValuesToTextViews();

            View.OnClickListener basalOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBasalDialog();
                }
            };
            mTextBasalDuration.setOnClickListener(basalOnClick);
            mTextBasalPercentage.setOnClickListener(basalOnClick);

        } else {
            Float insulineUnits = currentEntry.getPenBasalInjectionUnits();
            if (insulineUnits != null && !insulineUnits.isNaN()) {
                // The watcher is detached while prefilling, so filling in a stored value does not
                // run setValueToCurrentEntry or fire the basal tracking event.
                mEditBasal.removeTextChangedListener(textWatcher);
                mEditBasal.setText(mSettings.getDecimalFormat().format(insulineUnits));
                mEditBasal.setBackgroundDrawable(null);
                mEditBasal.addTextChangedListener(textWatcher);
            }
        }

        // Bolus is prefilled the same way in both modes; a null or NaN value leaves the field as
        // it is.
        Float insulineUnits = currentEntry.getInsulineBolusUnits(mSettings);
        if (insulineUnits != null && !insulineUnits.isNaN()) {
            mEditBolus.removeTextChangedListener(textWatcher);
            mEditBolus.setText(mSettings.getDecimalFormat().format(insulineUnits));
            mEditBolus.setBackgroundDrawable(null);
            mEditBolus.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Opens the pump temporary basal dialog for currentEntry. OK refreshes both texts from the
     * entry, tracks a temp basal once and updates the finish button. Delete clears duration and
     * percentage on the entry before doing the same refresh and check.
     */
    private void showBasalDialog() {
        MLog.vv(TAG, "showBasalDialog()");

        PumpBasalDialogBuilder builder = new PumpBasalDialogBuilder(getActivity(),
                R.layout.dialog_pump_basal, R.id.list_duration, R.id.list_percentage,
                R.layout.list_text_item, R.layout.list_text_item, currentEntry);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                setPumpBasalValuesToTextViews();

                if (!mIsBasalAdded) {
                    MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_TEMP_BASAL_ADDED,
                            getDataBaseHelper());
                    mIsBasalAdded = true;
                }

                // enable/disable finish button
                if (!currentEntry.isEmptyOrInValid()) {
                    showFinish();
                } else {
                    hideFinish(false);
                }
            }
        })
            .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                    currentEntry.setPumpTemporaryBasalDuration(null);
                    currentEntry.setPumpTemporaryBasalPercentage(null);
                    setPumpBasalValuesToTextViews();
                    // enable/disable finish button
                    if (!currentEntry.isEmptyOrInValid()) {
                        showFinish();
                    } else {
                        hideFinish(false);
                    }
                }
            }).show();
    }

    /**
     * Only usable in pump mode, where both text views have been looked up.
     */
    private void setPumpBasalValuesToTextViews() {
        mTextBasalDuration
            .setText(TextUtil.getDurationString(currentEntry.getPumpTemporaryBasalDuration()));
        mTextBasalPercentage.setText(TextUtil.
                getPercentageString(currentEntry.getPumpTemporaryBasalPercentage()));
    }

    /**
     * Parses the bolus field, and in pen mode the basal field, into currentEntry, then recomputes
     * points. Commas become dots, so "1,5" is stored as 1.5. Text that still fails to parse, such
     * as "abc", is stored as null; it still counts as added for tracking because the field was not
     * empty. An empty field stores null without tracking.
     */
    protected void setValueToCurrentEntry() {
        Editable editable;

        // bolus
        editable = mEditBolus.getText();
        if (editable != null) {
            String sValue = editable.toString();
            if (sValue.length() > 0) {
                sValue = sValue.replaceAll(",", ".");

                Float fValue = null;
                try {
                    fValue = Float.valueOf(sValue);
                } catch (NumberFormatException e) {

                }

                currentEntry.setInsulineBolusUnits(mSettings, fValue);

                if (!mIsBolusAdded) {
                    MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_BOLUS_ADDED,
                            getDataBaseHelper());
                    mIsBolusAdded = true;
                }
            } else {
                currentEntry.setInsulineBolusUnits(mSettings, null);
            }
        } else {
            currentEntry.setInsulineBolusUnits(mSettings, null);
        }

        // pen basal
        if (!TherapySettings.INSULINE_TYPE_PUMP.equals(mSettings.getInsolineType())) {
            editable = mEditBasal.getText();
            if (editable != null) {
                String sValue = editable.toString();
                if (sValue.length() > 0) {
                    sValue = sValue.replaceAll(",", ".");

                    Float fValue = null;
                    try {
                        fValue = Float.valueOf(sValue);
                    } catch (NumberFormatException e) {

                    }

                    currentEntry.setPenBasalInjectionUnits(fValue);

                    if (!mIsBasalAdded) {
                        MixpanelHelper.track(getActivity(), MixpanelHelper.LOGGING_BASAL_ADDED,
                                getDataBaseHelper());
                        mIsBasalAdded = true;
                    }
                } else {
                    currentEntry.setPenBasalInjectionUnits(null);
                }
            } else {
                currentEntry.setPenBasalInjectionUnits(null);
            }
        }

        // calculate points and set it to entry
        int points = PointsUtil.getPoints(getActivity(), currentEntry);
        currentEntry.setPoints(points);
    }

    @Override
    public void clearValues() {
        // The error watchers are detached before the fields are emptied. The plain text watcher
        // stays attached and still fires on setText(null); the explicit null setters that follow
        // make sure the entry ends up cleared either way.
        cancelToast();

        mEditBolus.removeTextChangedListener(mErrorTextWatcherBolus);
        mEditBolus.setText(null);
        currentEntry.setInsulineBolusUnits(mSettings, null);

        // The pump branch relies on the basal text views that setUpControls looked up in pump
        // mode.
        if (TherapySettings.INSULINE_TYPE_PUMP.equals(mSettings.getInsolineType())) {
            currentEntry.setPumpTemporaryBasalPercentage(null);
            currentEntry.setPumpTemporaryBasalDuration(null);
            mTextBasalDuration.setText(null);
            mTextBasalPercentage.setText(null);
        } else {
            currentEntry.setPenBasalInjectionUnits(null);
            mEditBasal.removeTextChangedListener(mErrorTextWatcherBasal);
            mEditBasal.setText(null);
        }
    }

    @Override
    public void showError() {
        // Built once with the bolus limits from the settings, showing so_few or so_many when a
        // value falls outside them.
        if (mErrorTextWatcherBolus == null) {
            mErrorTextWatcherBolus = new ValidateFloatTextWatcher(getActivity(),
                    mEditBolus, mSettings.getBolusMin(), mSettings.getBolusMax(),
                    R.string.so_few, R.string.so_many);
        }

        // Removing before adding keeps a single registration when showError is called repeatedly.
        mEditBolus.removeTextChangedListener(mErrorTextWatcherBolus);
        mEditBolus.addTextChangedListener(mErrorTextWatcherBolus);

        // basal is validated with the basal limits only when using a pen
        if (mErrorTextWatcherBasal == null && mSettings.isInsulineTypePen()) {
            mErrorTextWatcherBasal = new ValidateFloatTextWatcher(getActivity(),
                    mEditBasal, mSettings.getBasalMin(), mSettings.getBasalMax(),
                    R.string.so_few, R.string.so_many);
            mEditBasal.addTextChangedListener(mErrorTextWatcherBasal);
        }

        if (mErrorTextWatcherBasal != null) {
            mEditBasal.removeTextChangedListener(mErrorTextWatcherBasal);
            mEditBasal.addTextChangedListener(mErrorTextWatcherBasal);
        }

        Float fValue = currentEntry.getInsulineBolusUnits(mSettings);
        // Warns only above the maximum; with a bolus max of 20, an entry of 25 shows the toast and
        // an entry of 20 does not.
        if (fValue != null && fValue > 0 && fValue > mSettings.getBolusMax()) {
            showToast(R.string.so_many_insuline_desc);
        }

        // check basal threshold from pen settings
        fValue = currentEntry.getPenBasalInjectionUnits();
        if (fValue != null && fValue > 0 && fValue > mSettings.getBasalMax()) {
            showToast(R.string.so_many_insuline_desc);
        }
    }

    @Override
    public boolean isValid() {
        // Valid only when both the bolus and the pen basal pass LogEntryValidator.
        return LogEntryValidator.isBolusValid(currentEntry)
                && LogEntryValidator.isPenBasalValid(currentEntry);
    }

}
