/*
 * Shows a content-only progress dialog from a layout and closes it on request; each showSubmitting
 * call creates and shows a new dialog held in a static field, and dismissSubmitting closes that
 * dialog only while it is still showing.
 */
package com.zenvavia.aiwriter.pen.dialog;

import android.content.Context;
import android.os.Bundle;

import com.zenvavia.aiwriter.R;

public class SubmittingDialog extends FloatDialog {

    private static SubmittingDialog instance;

    public SubmittingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toast_submitting);
    }

    public static void showSubmitting(Context context) {
        instance = new SubmittingDialog(context);
        instance.show();
    }

    public static void dismissSubmitting() {
        if (null != instance && instance.isShowing()) {
            instance.dismiss();
        }
    }

}
