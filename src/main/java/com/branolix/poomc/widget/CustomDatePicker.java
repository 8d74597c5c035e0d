/*
 * Reuses the single picker's dialog and changes only how the picked text is put together.
 */
package com.branolix.poomc.widget;

import android.content.Context;

/**
 * The same picker handing on "yyyy-MM-dd HH:mm:ss"; parts not picked keep the values of the time
 * it was opened with.
 */
public class CustomDatePicker extends CustomDatePickerNoMinSec {

    /** startDate, endDate: "yyyy-MM-dd HH:mm:ss"; only their days bound the choice. */
    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        super(context, handler, startDate, endDate);
    }

    @Override
    protected String picked(String time, String day, String hourMinute) {
        // time must be the full "yyyy-MM-dd HH:mm:ss"; if it ends in 08:15:30, the hidden-clock
        // case keeps " 08:15:30" through substring(10), and picking 09:40 gives " 09:40" followed
        // by ":30" from substring(16).
        return hourMinute == null ? day + time.substring(10) : day + hourMinute + time.substring(16);
    }
}
