/*
 * Feedback screen: the user types a suggestion, and the finish button sends it with the app
 * version and a device description. On success it closes the screen. The boolean submitEnabled is
 * shared by the text watcher and a five-second timer, and the finish button acts only while it is
 * true. A submit shows a progress dialog, waits one second, then sends the request. The observer
 * dismisses the dialog and then either shows an ok toast and finishes two seconds later, or shows
 * a failure toast.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.pen.dialog.SubmittingDialog;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;

import io.reactivex.Observable;

public class WeikeSuggestActivity extends BaseToolbarActivity {

    EditText suggestEdit;

    Button finishButton;

    /**
     * True while the edit text is non-empty. submitSuggest also clears it and a delayed task sets
     * it back, so it doubles as the guard against repeated taps.
     */
    private boolean submitEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_suggest);
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        suggestEdit = findViewById(R.id.suggest);
        suggestEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit that leaves the field empty, including deleting the last character,
                // disables submitting. Text made only of spaces counts as non-empty.
                if (TextUtils.isEmpty(s)) {
                    submitEnabled = false;
                } else {
                    submitEnabled = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        finishButton = findViewById(R.id.finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitEnabled) {
                    submitSuggest(WeikeSuggestActivity.this);
                }
            }
        });
    }

    private void submitSuggest(final Context context) {
        // Block repeated submits for five seconds
        submitEnabled = false;
        // The timer is posted on the edit text, so it runs on the main thread, like the watcher
        // and the click handler that read the same flag.
        suggestEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitEnabled = true;
            }
        }, 5000);

        SubmittingDialog.showSubmitting(WeikeSuggestActivity.this);

        // new Handler() binds to the calling thread's looper, which is the main thread here. The
        // request is therefore built one second after the progress dialog appears, and the text is
        // read at that moment, not at the tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The uid must be a decimal integer string, or Integer.parseInt throws. The last
                // argument has the form Android-<brand>-<model>-<release>, with each part taken
                // from android.os.Build.
                Observable<BaseEntity<BaseBean>> observable = RetrofitFactory.getApiService().submitFeedback(UserStore.INSTANCE.getAccessToken(),
                        Integer.parseInt(UserStore.INSTANCE.getUid()),
                        suggestEdit.getText().toString(),
                        WeikeSuggestActivity.getVersionName(WeikeSuggestActivity.this),
                        "Android-" + WeikeSuggestActivity.getBrand() + "-" + WeikeSuggestActivity.getModel() + "-" + WeikeSuggestActivity.getVersionRelease());

                BaseObserver<BaseBean> observer = new BaseObserver<BaseBean>(context) {
                    @Override
                    protected void handleResult(BaseBean baseBean) {
                        SubmittingDialog.dismissSubmitting();
                        Log.d("WeikeSuggestActivity", "onHandleSuccess baseBean = " + baseBean);
                        ToastHelper.showOkToast(WeikeSuggestActivity.this);
                        // The screen closes two seconds after the ok toast appears, and the
                        // keyboard is hidden before finish.
                        suggestEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideKeyboard();
                                finish();
                            }
                        }, 2000);
                    }

                    @Override
                    protected void handleErrorCode(int code) {
                        // The base class handles the code first. The progress dialog is then
                        // dismissed and the field keeps its text, so the user can tap finish again
                        // once the five-second guard has run out.
                        super.handleErrorCode(code);
                        Log.d("WeikeSuggestActivity", "onHandleError code = " + code);
                        SubmittingDialog.dismissSubmitting();
                        ToastHelper.showCustomToast(WeikeSuggestActivity.this, getString(R.string.feed_back_fail));
                    }
                };
                observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        finish();
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取包信息
     */
    private static PackageInfo getPackageInfo(Context context) {
        // Any exception from the lookup is printed, and the method then falls through to return
        // null.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Device model as reported by android.os.Build; it is the third part of the device string sent
     * with feedback.
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取Android系统的版本号
     */
    public static String getVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Hides the keyboard only when the input method reports itself active.
     */
    private void hideKeyboard() {
        // The focused view supplies the window token. HIDE_NOT_ALWAYS hides the keyboard unless it
        // was shown with SHOW_FORCED.
        if (((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).isActive()) {
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
