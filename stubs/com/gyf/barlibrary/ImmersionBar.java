// Stands for ImmersionBar (com.gyf.barlibrary 2.3), under the shrunken names the app calls: status-bar colour, dark icons, fitsSystemWindows.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private boolean fitsSystemWindows;
    private Integer statusBarColor;
    private boolean darkFont;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /** with */
    public static ImmersionBar a(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** fitsSystemWindows */
    public ImmersionBar b(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /** statusBarColor (a colour resource) */
    public ImmersionBar a(int colorRes) {
        statusBarColor = activity.getResources().getColor(colorRes);
        return this;
    }

    /** transparentStatusBar */
    public ImmersionBar a() {
        statusBarColor = 0;
        return this;
    }

    /** statusBarDarkFont; the alpha only matters where dark icons are not supported */
    public ImmersionBar a(boolean dark, float alpha) {
        darkFont = dark;
        return this;
    }

    /** init: applies the settings to the window */
    public void b() {
        if (statusBarColor != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 23) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
    }

    /** destroy */
    public void c() {
    }
}
