/*
 * Shows a platform DatePicker in an AlertDialog, with a 24-hour TimePicker below it when showTime
 * is on. On 确定 the chosen parts go through picked(), which subclasses override to shape the text,
 * and then to ResultHandler. start and end are fixed at construction and bound every picker shown.
 * showTime is read both when the layout is built and when the result is made, so showSpecificTime
 * belongs before show.
 */
package com.branolix.poomc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Picks a date between start and end ("yyyy-MM-dd"), optionally hour and minute, and hands it on as yyyy-MM-dd[ HH:mm]. */
public class CustomDatePickerNoMinSec {
    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final String start, end;
    /**
     * The time is shown by default; showSpecificTime(false) reduces the dialog to days only.
     */
    private boolean showTime = true;

    public CustomDatePickerNoMinSec(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        start = startDate;
        end = endDate;
    }

    public void showSpecificTime(boolean show) {
        showTime = show;
    }

    /** The pickers used here do not wrap around. */
    public void setIsLoop(boolean loop) {
    }

    /** Opens the picker at time (yyyy-MM-dd[ HH:mm]). */
    public void show(final String time) {
        final DatePicker date = new DatePicker(context);
        // Both bounds fall at the start of their day; start and end must begin with yyyy-MM-dd, or
        // IllegalArgumentException ends show.
        date.setMinDate(millis(start));
        date.setMaxDate(millis(end));
        // time is read by fixed position (year 0-4, month 5-7, day 8-10), and DatePicker counts
        // months from 0, hence the minus 1.
        date.updateDate(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(5, 7)) - 1,
                Integer.parseInt(time.substring(8, 10)));
        final TimePicker clock = new TimePicker(context);
        clock.setIs24HourView(true);
        // Shorter text, such as a day alone, leaves the clock at its own initial time.
        if (time.length() >= 16) {
            clock.setCurrentHour(Integer.parseInt(time.substring(11, 13)));
            clock.setCurrentMinute(Integer.parseInt(time.substring(14, 16)));
        }
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(date);
        if (showTime) box.addView(clock);
        new AlertDialog.Builder(context).setView(box).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The month goes back to 1-12 and is zero-padded: month index 0 and day 5
                        // give "-01-05".
                        String day = String.format(Locale.CHINA, "%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth());
                        // hourMinute starts with a space so picked can append it straight to day;
                        // it is null when the clock is hidden.
                        handler.handle(picked(time, day, showTime ? String.format(Locale.CHINA, " %02d:%02d", clock.getCurrentHour(), clock.getCurrentMinute()) : null));
                    }
                }).show();
    }

    /** The text handed on: the day, and " HH:mm" when the time is shown. */
    protected String picked(String time, String day, String hourMinute) {
        return hourMinute == null ? day : day + hourMinute;
    }

    private static long millis(String day) {
        try {
            // parse reads from the start of the text and ignores whatever follows, so a
            // "yyyy-MM-dd HH:mm:ss" bound counts only by its day, at 00:00 local time.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime();
        } catch (ParseException e) {
            // The text that failed to parse becomes the exception message.
            throw new IllegalArgumentException(day, e);
        }
    }
}
