/*
 * Collects feedback text and a contact field and posts them, together with user, app and device
 * details, through the API service. A TextWatcher keeps submitEnabled in step with whether the
 * feedback field has text, and invalidateOptionsMenu makes onCreateOptionsMenu re-read that flag
 * to enable and color the submit item. Selecting that item runs submitFeedback, which disables the
 * item for five seconds, shows a submitting dialog and sends the request one second later. Success
 * shows a toast and closes the screen after two more seconds; an error code dismisses the dialog
 * and shows a failure toast.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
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
import com.zenvavia.aiwriter.widget.ClearEditText;

import io.reactivex.Observable;

import java.util.HashMap;

public class FeedBackActivity extends BaseToolbarActivity {

    EditText feedbackEditText;
    ClearEditText contactEditText;
    /**
     * Starts false, so the submit item is disabled until the user types feedback. The contact
     * field is never checked.
     */
    private boolean submitEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feed_back);
        super.onCreate(savedInstanceState);
        applyToolbarStyle();
        setStatusBarColor(R.color.color_00bad2);

        feedbackEditText = findViewById(R.id.editText_feedback);
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Whitespace-only text still counts as non-empty and enables submit.
                if (TextUtils.isEmpty(charSequence)) {
                    submitEnabled = false;
                } else {
                    submitEnabled = true;
                }
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        contactEditText=findViewById(R.id.edit_telphone);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feed_back, menu);
        // Enables the first item of the menu resource but styles the item found by id; these are
        // the same item only while the submit item comes first.
        menu.getItem(0).setEnabled(submitEnabled);
        MenuItem menuItem = menu.findItem(R.id.menu_feed_back);
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        if (submitEnabled) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clear_note_dialog_btn_text_color_left)), 0, spannableString.length(), 0);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_7386b1)), 0, spannableString.length(), 0);
        }
        menuItem.setTitle(spannableString);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_feed_back) {
            submitFeedback(this);
        }

        return super.onOptionsItemSelected(item);
    }

    private void submitFeedback(final Context context) {
        // The submit item is re-enabled after five seconds whatever the request outcome, and
        // without checking the field again.
        submitEnabled = false;
        invalidateOptionsMenu();
        feedbackEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitEnabled = true;
                invalidateOptionsMenu();
            }
        }, 5000);
        SubmittingDialog.showSubmitting(this);
        // The parameters are built when this runnable fires, so they hold the field contents one
        // second after the tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> params = buildFeedBackParams();
                Observable<BaseEntity<BaseBean>> baseBeanObservable = RetrofitFactory.getApiService().postFeedback(params);
                BaseObserver<BaseBean> baseObserver = new BaseObserver<BaseBean>(context){

                    @Override
                    protected void handleErrorCode(int errorCode) {
                        super.handleErrorCode(errorCode);
                        Log.d("FeedBackActivity", "onHandleError code = " + errorCode);
                        SubmittingDialog.dismissSubmitting();
                        // The dialog must be dismissed on both paths; otherwise it stays over the
                        // screen after the reply.
                        ToastHelper.showCustomToast(FeedBackActivity.this, getString(R.string.feed_back_fail));
                    }

                    @Override
                    protected void handleResult(BaseBean baseBean) {
                        SubmittingDialog.dismissSubmitting();
                        Log.d("FeedBackActivity", "onHandleSuccess baseBean = " + baseBean);
                        ToastHelper.showOkToast(FeedBackActivity.this);
                        // The delay lets the OK toast show before the activity finishes.
                        feedbackEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideKeyboard();
                                finish();
                            }
                        }, 2000);
                    }
                };
                baseBeanObservable.compose(RxSchedulers.<BaseEntity<BaseBean>>applySchedulers()).subscribe(baseObserver);
            }
        },1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        finish();
    }

    /**
     * The keys are the field names the feedback call sends. appPlatform joins "Android", the
     * brand, the model and the OS release with hyphens.
     */
    private HashMap<String, String> buildFeedBackParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uId", UserStore.INSTANCE.getUid());
        params.put("accessToken",UserStore.INSTANCE.getAccessToken());
        params.put("opinion",feedbackEditText.getText().toString());
        params.put("contact",contactEditText.getText().toString());
        params.put("appVersion",getAppVersion(this));
        params.put("appPlatform","Android-"+getDeviceBrand()+"-"+getDeviceModel()+"-"+getOsVersion());
        return params;
    }

    public static String getAppVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * Returns null if the package lookup throws; only versionName is read from the result.
     */
    private static PackageInfo getPackageInfo(Context context) {
        String packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Hides the soft keyboard from the focused window when the input method is active.
     */
    private void hideKeyboard() {
        if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
