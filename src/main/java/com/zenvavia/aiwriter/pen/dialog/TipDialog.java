/*
 * Shows a message dialog with an optional title and content, an OK button and a cancel button that
 * can be hidden. showTip builds a new dialog per call, keeps it in a static field and shows it
 * before finding views, because the layout is set in onCreate. dismissTip closes that latest
 * dialog if it is showing.
 */
package com.zenvavia.aiwriter.pen.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;

public class TipDialog extends FloatDialog {

    private static TipDialog instance;

    public TipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_tip_layout);
    }

    public static void showTip(Context context, String title, String content, boolean hideCancel, View.OnClickListener clickListener) {
        instance = new TipDialog(context);
        instance.show();
        TextView btn_ok = instance.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(clickListener);
        TextView btn_cancel = instance.findViewById(R.id.btn_cancel);
        TextView titleTextView = instance.findViewById(R.id.dialog_title);
        // A null or empty title or content leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        TextView contentTextView = instance.findViewById(R.id.dialog_content);
        if(!TextUtils.isEmpty(content)){
            contentTextView.setText(content);
        }

        // When shown, cancel only closes the dialog and reports nothing.
        if (hideCancel) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTip();
                }
            });
        }

        // Without a caller listener, OK just closes the dialog; a caller's listener replaces this,
        // so that listener must call dismissTip to close it.
        if (null == clickListener) {
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTip();
                }
            });
        }
    }

    public static void dismissTip() {
        if (null != instance && instance.isShowing()) {
            instance.dismiss();
        }
    }

}
