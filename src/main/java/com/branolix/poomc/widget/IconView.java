/*
 * Adds nothing to TextView but the XML constructor, so whatever it shows comes from the text set
 * on it.
 */
package com.branolix.poomc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text view that shows an icon glyph given as its text. */
public class IconView extends TextView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
