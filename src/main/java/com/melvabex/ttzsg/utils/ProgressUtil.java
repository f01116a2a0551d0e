/*
 * Dismisses a progress dialog only when it exists and is on screen, so callers can call this
 * without checking first.
 */
package com.melvabex.ttzsg.utils;

import android.app.ProgressDialog;

public class ProgressUtil {

    // Takes null, for a dialog that was never shown.
    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
