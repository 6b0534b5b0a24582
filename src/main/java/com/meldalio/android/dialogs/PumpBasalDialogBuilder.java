/*
 * Builds a dialog with two single-choice lists whose positions map to fixed steps: duration
 * position i is (i + 1) half-hour steps, and percentage position i is i tenths. The constructor
 * turns the entry's stored values into positions. The overridden positive button turns the checked
 * positions back into values and writes them into the entry before the caller's listener runs.
 */
package com.meldalio.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.util.TextUtil;

/**
 * Lets the user choose the duration (30 minutes to 24 hours) and the percentage (0% to 250%) of a
 * pump's temporary basal. The positive button writes both choices into the entry before its
 * listener runs. Without earlier values, 1:00 and 100% are chosen.
 */
public class PumpBasalDialogBuilder extends AlertDialog.Builder {

    /**
     * Duration step in seconds, 1800, so the 48 positions run from 1800 (30 minutes) to 86400 (24
     * hours).
     */
    private static final int DURATION_STEP = 30 * 60;
    private static final int DURATION_COUNT = 48;
    /**
     * Percentage step in whole percent; the 26 positions run from 0 to 250 and are stored as
     * fractions from 0 to 2.5.
     */
    private static final int PERCENTAGE_STEP = 10;
    private static final int PERCENTAGE_COUNT = 26;

    private final LogEntry mEntry;
    private final ListView mListDuration;
    private final ListView mListPercentage;

    public PumpBasalDialogBuilder(Context context, int dialogLayout, int durationListId, int percentageListId,
            int durationItemLayout, int percentageItemLayout, LogEntry entry) {
        super(context);
        mEntry = entry;
        View view = LayoutInflater.from(context).inflate(dialogLayout, null);

        String[] durations = new String[DURATION_COUNT];
        for (int i = 0; i < DURATION_COUNT; i++) {
            durations[i] = TextUtil.getDurationString((i + 1) * DURATION_STEP);
        }
        String[] percentages = new String[PERCENTAGE_COUNT];
        for (int i = 0; i < PERCENTAGE_COUNT; i++) {
            percentages[i] = TextUtil.getPercentageString(i * PERCENTAGE_STEP / 100f);
        }

        Integer duration = entry.getPumpTemporaryBasalDuration();
        Float percentage = entry.getPumpTemporaryBasalPercentage();
        // A stored 5400 gives 5400 / 1800 - 1 = 2. Values between steps round down, so 4000 gives
        // 1 (1:00). Values below 1800 give -1, which setUpList clamps to 0.
        mListDuration = setUpList(view, durationListId, durationItemLayout, durations,
                duration != null && duration > 0 ? duration / DURATION_STEP - 1 : 1);
        // A stored 1.2 gives Math.round(1.2 * 100 / 10) = 12 (120%); a stored 3.0 gives 30, which
        // is clamped to 25 (250%).
        mListPercentage = setUpList(view, percentageListId, percentageItemLayout, percentages,
                percentage != null ? Math.round(percentage * 100 / PERCENTAGE_STEP) : 100 / PERCENTAGE_STEP);
        setView(view);
    }

    private ListView setUpList(View view, int listId, int itemLayout, String[] items, int checked) {
        ListView list = (ListView) view.findViewById(listId);
        list.setAdapter(new ArrayAdapter<String>(getContext(), itemLayout, items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int position = Math.max(0, Math.min(items.length - 1, checked));
        list.setItemChecked(position, true);
        list.setSelection(position);
        return list;
    }

    @Override
    public PumpBasalDialogBuilder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Inverse of the constructor's mapping: duration position 2 writes 3 * 1800 =
                // 5400, and percentage position 12 writes 1.2. Only this overload writes the
                // choices, and it calls the given listener without a null check.
                mEntry.setPumpTemporaryBasalDuration((mListDuration.getCheckedItemPosition() + 1) * DURATION_STEP);
                mEntry.setPumpTemporaryBasalPercentage(mListPercentage.getCheckedItemPosition() * PERCENTAGE_STEP / 100f);
                listener.onClick(dialog, which);
            }
        });
        return this;
    }
}
