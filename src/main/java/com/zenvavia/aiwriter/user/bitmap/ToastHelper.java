/*
 * Shows toasts built from custom layouts instead of the default toast look. The three centred
 * variants inflate a layout, centre it with zero offset and show it with the short duration. Only
 * showMidToast fills in text. showCustomToast pins a message layout to the top of the screen,
 * widened to the screen width.
 */
package com.zenvavia.aiwriter.user.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavia.aiwriter.R;

/**
 * Toast 提示工具：提供多种风格的 Toast 提示
 * 包括居中的提示和顶部自定义提示
 */
public class ToastHelper {

    /**
     * 显示居中的文字 Toast 提示
     */
    public static void showMidToast(Context context, String msg) {
        // 加载自定义 Toast 布局
        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_mid, null);
        // A Toast built with new needs setView before show; without a view, show throws.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        // 设置提示文字
        TextView text = toastView.findViewById(R.id.tv_toast);
        text.setText(msg);
        toast.show();
    }

    /**
     * 显示居中的录音提示 Toast（toast_mid_record 布局）
     */
    public static void showRecordToast(Context context) {
        // The record and ok variants carry no text parameter, so whatever they display comes
        // entirely from their layouts.
        View recordView = LayoutInflater.from(context).inflate(R.layout.toast_mid_record, null);
        Toast recordToast = new Toast(context);
        recordToast.setGravity(Gravity.CENTER, 0, 0);
        recordToast.setDuration(Toast.LENGTH_SHORT);
        recordToast.setView(recordView);
        recordToast.show();
    }

    /**
     * 显示顶部全屏幕的自定义 Toast
     */
    public static void showCustomToast(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_toast,
                null);
        // No duration is set for this toast, so the Toast default (short) applies.
        Toast toast = new Toast(context);
        LinearLayout contentLayout = layout.findViewById(R.id.content);
        TextView text = layout.findViewById(R.id.message);
        text.setText(msg);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Forces the inner content to the full display width taken from WindowManager, whatever
        // width the layout declares.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        toast.setView(layout);
        //保持全屏显示
        toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Anchors the toast to the top edge. The fullscreen layout flag set just above lets the
        // view extend under the status bar, so it sits flush at the very top.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /**
     * 显示居中的 toast_ok 布局 Toast
     */
    public static void showOkToast(Context context) {
        View okView = LayoutInflater.from(context).inflate(R.layout.toast_ok, null);
        Toast okToast = new Toast(context);
        okToast.setGravity(Gravity.CENTER, 0, 0);
        okToast.setDuration(Toast.LENGTH_SHORT);
        okToast.setView(okView);
        okToast.show();
    }
}
