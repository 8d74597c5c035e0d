/*
 * Shows two labelled date pickers, start above end, in one AlertDialog. Both come from picker()
 * with the same bounds fixed at construction. On 确定 their days are joined with a comma and handed
 * to ResultHandler; cancelling hands on nothing.
 */
package com.branolix.poomc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Picks a start and an end day between the bounds ("yyyy-MM-dd") and hands them on as "start,end". */
public class CustomDoubleDatePickerNoMinSec {
    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final String start, end;

    public CustomDoubleDatePickerNoMinSec(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        start = startDate;
        end = endDate;
    }

    /** Days only; every caller passes false. */
    public void showSpecificTime(boolean show) {
    }

    /** The pickers used here do not wrap around. */
    public void setIsLoop(boolean loop) {
    }

    /** Opens the picker at the range startTime..endTime ("yyyy-MM-dd"). */
    public void show(String startTime, String endTime) {
        // Each picker opens at its own day, so both texts must begin with yyyy-MM-dd.
        final DatePicker from = picker(startTime), to = picker(endTime);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(label("开始时间"));
        box.addView(from);
        box.addView(label("结束时间"));
        box.addView(to);
        new AlertDialog.Builder(context).setView(box).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is always "yyyy-MM-dd,yyyy-MM-dd", 21 characters, with the
                        // comma at index 10.
                        handler.handle(day(from) + "," + day(to));
                    }
                }).show();
    }

    private DatePicker picker(String day) {
        DatePicker p = new DatePicker(context);
        // Both pickers get the same bounds, parsed anew for each one.
        p.setMinDate(millis(start));
        p.setMaxDate(millis(end));
        // The month is reduced by 1 because DatePicker counts months from 0.
        p.updateDate(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
                Integer.parseInt(day.substring(8, 10)));
        return p;
    }

    private TextView label(String text) {
        TextView t = new TextView(context);
        t.setText(text);
        return t;
    }

    private static String day(DatePicker p) {
        // Adding 1 to the month and zero-padding give a fixed 10-character day, so month index 0
        // and day 5 end in "-01-05".
        return String.format(Locale.CHINA, "%04d-%02d-%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth());
    }

    private static long millis(String day) {
        try {
            // Only the day at the start of the text is read, as local midnight.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime();
        } catch (ParseException e) {
            // The text that failed to parse becomes the exception message.
            throw new IllegalArgumentException(day, e);
        }
    }
}
