/*
 * Keeps the single dialog in a static field, so each new show closes the previous dialog first. It
 * returns the bar so the caller can update its progress.
 */
package com.zenvavia.aiwriter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Shows one progress ring in a dialog at a time; close() dismisses it.
 */
public class ProgressHelper {

    private static Dialog dialog;

    public static CirclePgBar showCircleProgress(Context context, int progress) {
        close();
        CirclePgBar bar = new CirclePgBar(context);
        bar.setmProgress((double) progress);
        // The dialog content is a 96 dp square, converted to pixels using the display density.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(bar, new ViewGroup.LayoutParams(size, size));
        dialog.show();
        return bar;
    }

    public static void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later close does
        // nothing.
        dialog = null;
    }
}
