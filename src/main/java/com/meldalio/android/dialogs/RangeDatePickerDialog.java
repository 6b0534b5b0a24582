/*
 * Extends the platform date picker dialog with setMaxDate, which passes the calendar's instant in
 * epoch milliseconds to the dialog's DatePicker as its upper limit.
 */
package com.meldalio.android.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A DatePickerDialog with a maximum date; its picker keeps a pick past the maximum at the maximum.
 */
public class RangeDatePickerDialog extends DatePickerDialog {

    public RangeDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public void setMaxDate(Calendar maxDate) {
        getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }
}
