/*
 * Builds a fixed title bar in code. The constructor adds three TextViews to the FrameLayout: a
 * back arrow at the start, a title in the centre, and a right button at the end that stays GONE
 * until it is given text. Callers set the title and the right button through the public methods,
 * and the back arrow's id lets screens find it.
 */
package com.branolix.poomc.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branolix.poomc.R;

/** Title bar: back arrow (id ivBack, finishes the activity), centred title, optional right button. */
public class TitleBarView extends FrameLayout {
    private final TextView tvTitle, tvRight;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.title_bkg));
        // The bar is at least 48dp tall whatever its content.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        TextView back = add("<", Gravity.START | Gravity.CENTER_VERTICAL, 22);
        back.setId(R.id.ivBack);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished; in any other context the arrow does
                // nothing.
                if (getContext() instanceof Activity) ((Activity) getContext()).finish();
            }
        });
        tvTitle = add("", Gravity.CENTER, 18);
        tvRight = add("", Gravity.END | Gravity.CENTER_VERTICAL, 15);
        tvRight.setVisibility(GONE);
    }

    private TextView add(String text, int gravity, int sp) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(getResources().getColor(R.color.title_txt_color));
        // Padding is 12dp at the sides and 6dp at top and bottom: at density 3 that is 36 and 18
        // px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        // The gravity goes into the FrameLayout params, which is what places each view at the
        // start, centre or end.
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    public void setText(CharSequence text) {
        tvTitle.setText(text);
    }

    public void setRightBtnText(CharSequence text) {
        // Setting text is what makes the right button appear. setRightBtnGONE hides it again but
        // keeps its text and listener.
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
    }

    public void setRightBtnOnClickListener(OnClickListener l) {
        tvRight.setOnClickListener(l);
    }

    /** The right button as a search button. */
    public void setBtnSearchClickListener(OnClickListener l) {
        // Shows the button with the search label and replaces any earlier listener.
        setRightBtnText("搜索");
        tvRight.setOnClickListener(l);
    }

    public void setRightBtnGONE() {
        tvRight.setVisibility(GONE);
    }
}
