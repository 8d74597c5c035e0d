/*
 * A Dialog without a title that shows a given layout; callers find its child views themselves.
 */
package com.branolix.poomc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** Dialog centred on the screen showing layoutId; callers look up its views after show(). */
public class CenterDialog extends Dialog {

    public CenterDialog(Context context, int layoutId) {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
    }

    /** clickIds: views that would report clicks; every caller passes none. */
    public CenterDialog(Context context, int layoutId, int[] clickIds) {
        this(context, layoutId);
    }
}
