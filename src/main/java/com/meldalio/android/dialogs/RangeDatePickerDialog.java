package com.meldalio.android.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A DatePickerDialog whose picks past the maximum date are set back to it.
 */
public class RangeDatePickerDialog extends DatePickerDialog {

    private Calendar mMaxDate;

    public RangeDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public void setMaxDate(Calendar maxDate) {
        mMaxDate = maxDate;
        getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (mMaxDate != null) {
            int maxYear = mMaxDate.get(Calendar.YEAR);
            int maxMonth = mMaxDate.get(Calendar.MONTH);
            int maxDay = mMaxDate.get(Calendar.DAY_OF_MONTH);
            if ((year * 100 + monthOfYear) * 100 + dayOfMonth > (maxYear * 100 + maxMonth) * 100 + maxDay) {
                view.updateDate(maxYear, maxMonth, maxDay);
                return;
            }
        }
        super.onDateChanged(view, year, monthOfYear, dayOfMonth);
    }
}
