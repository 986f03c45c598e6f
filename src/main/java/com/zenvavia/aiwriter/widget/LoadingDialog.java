/*
 * Keeps at most one app-wide blocking progress dialog in a static slot. showLoading dismisses any
 * earlier dialog, builds a new one and shows it. updateProgress rewrites the text while the dialog
 * is on screen, and dismissLoading hides it. The show and update paths post to the UI thread
 * through a cast, so the Context must be an Activity.
 */
package com.zenvavia.aiwriter.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;

public class LoadingDialog extends ProgressDialog {

    /**
     * Holds the last dialog created by showLoading; it is null before the first call and keeps its
     * reference after dismissal.
     */
    private static LoadingDialog currentDialog;

    TextView messageView;

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup happens here rather than in the constructor, and onCreate runs when the dialog is
        // first shown.
        initView(getContext());
    }

    private void initView(Context context) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.loading_view);
        // Shrinks the window to wrap the inflated layout instead of keeping the default dialog
        // width.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
        messageView = (TextView) this.findViewById(R.id.tv_load_dialog);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setMessage(String msg) {
        // messageView is null until onCreate has run, so this must only be called after show.
        messageView.setText(msg);
    }
    /**
     * 显示loading框
     */
    public static void showLoading(final Context context, int theme, final String message) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears any dialog still showing so two loaders never stack.
                dismissLoading();
                currentDialog = new LoadingDialog(context, R.style.CustomDialog);
                currentDialog.show();
                // Must follow show, because show triggers onCreate and that is where messageView
                // is looked up.
                currentDialog.setMessage(message);
            }
        });
    }

    /**
     * 关闭loading框
     */
    public static void dismissLoading() {
        // Null before the first showLoading, so an early call does nothing.
        if (null != currentDialog){
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        }
    }

    /**
     * 更新loading框的进度文字
     */
    public static void updateProgress(final Context context, final String message) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null && currentDialog.isShowing()){
                    // The caller's text is appended to a fixed prefix, so passing "40%" shows that
                    // prefix followed by 40%.
                    currentDialog.setMessage("正在处理，进度：" + message);
                }
            }
        });
    }
}
