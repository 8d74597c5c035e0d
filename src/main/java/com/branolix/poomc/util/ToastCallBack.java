/*
 * Lets a caller act when the confirm button of a CommonFuncUtil dialog is pressed.
 */
package com.branolix.poomc.util;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Called when the confirm button of a SweetAlert toast is pressed. */
public interface ToastCallBack {
    /**
     * This replaces the dialog's default close, so an implementation dismisses the dialog itself.
     */
    void callback(SweetAlertDialog sweetAlertDialog);
}
