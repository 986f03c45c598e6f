/*
 * Shows a dialog with one text field, prefilled with a label and optionally titled, and passes the
 * typed text to a callback when OK is pressed. showInput builds a new dialog on every call, keeps
 * it in a static field and shows it before looking up views, because show runs onCreate, which
 * sets the layout. Both buttons close the dialog through dismissInput, which acts on the dialog
 * the field holds last.
 */
package com.zenvavia.aiwriter.pen.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;

public class InputDialog extends FloatDialog {

    /**
     * Replaced by each showInput call, so dismissInput reaches only the latest dialog.
     */
    private static InputDialog instance;

    public InputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_layout);
    }

    public static void showInput(Context context, String title, String label, final OnInputListener listener) {
        instance = new InputDialog(context);
        instance.show();
        TextView btn_ok = instance.findViewById(R.id.btn_ok);
        final EditText labelView = instance.findViewById(R.id.label_edit);
        labelView.setText(label);
        // Puts the cursor after the prefilled text; skipped for a null or empty label, where
        // length() on null would throw.
        if (!TextUtils.isEmpty(label)) {
            labelView.setSelection(label.length());
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onInput(labelView.getText().toString());
                }
                dismissInput();
            }
        });
        TextView btn_cancel = instance.findViewById(R.id.btn_cancel);
        TextView titleTextView = instance.findViewById(R.id.dialog_title);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInput();
            }
        });
    }

    public interface OnInputListener {
        void onInput(String content);
    }

    public static void dismissInput() {
        if (null != instance && instance.isShowing()) {
            instance.dismiss();
        }
    }

}
