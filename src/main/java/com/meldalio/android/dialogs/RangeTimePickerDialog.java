/*
 * Limits a time picker dialog to a latest time of day, kept as minutes since midnight and checked
 * on every change.
 */
package com.meldalio.android.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose picks past the maximum time are set back to it.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

    /**
     * -1 means no maximum; setMax stores hour * 60 + minute, so 18:30 becomes 1110.
     */
    private int mMaxMinuteOfDay = -1;

    public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    public void setMax(int hourOfDay, int minute) {
        mMaxMinuteOfDay = hourOfDay * 60 + minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // With 1110 set, a change to 19:00 (1140) moves the picker back to 18:30 and is not passed
        // on to the dialog.
        if (mMaxMinuteOfDay >= 0 && hourOfDay * 60 + minute > mMaxMinuteOfDay) {
            view.setHour(mMaxMinuteOfDay / 60);
            view.setMinute(mMaxMinuteOfDay % 60);
            return;
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }
}
