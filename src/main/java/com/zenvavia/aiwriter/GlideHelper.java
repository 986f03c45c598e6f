/*
 * Returns Glide's request manager for an activity or fragment, cast to GlideRequestManager; the
 * cast fails unless Glide creates that subclass.
 */
package com.zenvavia.aiwriter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static GlideRequestManager with(FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

}
