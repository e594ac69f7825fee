/*
 * Helper that sizes a dialog window relative to the screen width.
 */
package com.soltador.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * Widens a shown dialog to nine tenths of the screen width.
     */
    public static void fixDialogWidth(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
            // 972. A dialog without a window is left as it is.
            int width = activity.getResources().getDisplayMetrics().widthPixels * 9 / 10;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
