// Stand-in for ShareSDK's Platform: a sign-in platform whose user comes from the account a run sets on it.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private PlatformActionListener listener;
    private boolean sso;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void SSOSetting(boolean disable) {
        this.sso = disable;
    }

    /** The signed-in user's fields, or null when the platform's client is not there. */
    protected abstract HashMap<String, Object> currentUser();

    /** The error reported when no user can be had. */
    protected abstract Throwable missingClient();

    /** Asks for the signed-in user; the answer reaches the listener later on the main looper. */
    public void showUser(String account) {
        final PlatformActionListener target = listener;
        // The account is ignored, and the user comes from currentUser(), whereas ShareSDK asks the
        // platform's server for it.
        final HashMap<String, Object> user = currentUser();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (user == null) {
                    target.onError(Platform.this, ACTION_USER_INFOR, missingClient());
                } else {
                    target.onComplete(Platform.this, ACTION_USER_INFOR, user);
                }
            }
        });
    }
}
