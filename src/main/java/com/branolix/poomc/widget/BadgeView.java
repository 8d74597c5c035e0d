/*
 * A TextView used as a count badge that can be taken out of the layout.
 */
package com.branolix.poomc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Small count badge on a list row. */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        // GONE also frees the badge's space in the layout, unlike INVISIBLE.
        setVisibility(GONE);
    }
}
