// Stand-in for FlycoDialog's OnOperItemClickL: the chosen row of an ActionSheetDialog (stubs/).
package com.flyco.dialog.listener;

import android.widget.AdapterView;
import android.view.View;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
