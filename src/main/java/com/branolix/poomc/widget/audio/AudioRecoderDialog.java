/*
 * A PopupWindow whose whole content is one TextView, created in the super call and read back
 * through getContentView. setTime and setShowAlpha change only that view.
 */
package com.branolix.poomc.widget.audio;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

/** Popup shown while a recording runs, with the time recorded so far. */
public class AudioRecoderDialog extends PopupWindow {
    private final TextView text;

    public AudioRecoderDialog(Context context) {
        super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text = (TextView) getContentView();
        text.setPadding(60, 40, 60, 40);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        setTime(0);
    }

    public void setShowAlpha(float alpha) {
        text.setAlpha(alpha);
    }

    /** ms: time recorded, shown as 正在录音 mm:ss. */
    public void setTime(long ms) {
        // Minutes are not capped at 59: 75500 ms shows 01:15, and 3723000 ms shows 62:03.
        text.setText(String.format(Locale.CHINA, "正在录音 %02d:%02d", ms / 60000, ms / 1000 % 60));
    }
}
