// Stand-in for Baidu map's BitmapDescriptor: the resource or view an icon is drawn from (stubs/).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    public final int resId;
    public final View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }
}
