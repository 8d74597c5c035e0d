/*
 * Shows a short toast from a custom layout, centred on the screen, with the message placed in its
 * text view.
 */
package com.branolix.poomc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branolix.poomc.R;

public class CenterToast {
    /**
     * This static field is overwritten on each call and keeps only the latest toast's text view.
     */
    private static TextView mTextView;


    /**
     * 自定义Toast，显示在屏幕正中央
     */
    public static void showToast(final Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.toast_layout);
        // The inner layout is forced to 500 by 500 pixels whatever size the XML gives it.
        ll.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
        mTextView = (TextView) view.findViewById(R.id.toast_text);
        mTextView.setText(msg);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

}
