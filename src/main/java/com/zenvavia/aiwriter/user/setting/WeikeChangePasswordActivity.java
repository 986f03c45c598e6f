/*
 * Resets the password for the stored account using an SMS code. The phone number and uid come from
 * the first Room user row. Sending a code calls SMSSDK, and submitting the form validates the
 * fields before asking SMSSDK to verify the code. All results come back through one EventHandler.
 * A confirmed code send starts a 60-second resend countdown, and a confirmed code check calls the
 * changePassword API with the password saved by the last submit. The handler is registered in
 * onCreate and unregistered in onDestroy, and the fields phone, uid and newPassword are the state
 * shared between the click handlers and that callback.
 */
package com.zenvavia.aiwriter.user.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.LoginActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.bitmap.PhoneNumberValidator;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.LoadingDialog;

import io.reactivex.Observable;

import java.util.List;

public class WeikeChangePasswordActivity extends BaseToolbarActivity {

    Toolbar toolbar;

    TextView phoneText;
    Button sendCodeButton;

    Button finishButton;

    EditText codeEdit;

    EditText passwordEdit;

    EditText confirmPasswordEdit;

    /**
     * phone and uid are set only by loadUser. newPassword is set by the finish click and read
     * later by the SMS callback, so it always holds the value from the most recent submit.
     */
    String phone;
    String uid;
    String newPassword;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_changepassword);
        super.onCreate(savedInstanceState);

        // The toolbar is set up locally, with a blank title and a back icon that routes to
        // onBackPressed.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");

            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeikeChangePasswordActivity.this.onBackPressed();
                        }
                    });
        }

        phoneText = findViewById(R.id.edit_telphone);

        sendCodeButton = findViewById(R.id.button_yanzhengma);
        sendCodeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // checkPhone shows its own toast on failure, so the click simply stops.
                        if (!checkPhone()) {
                            return;
                        }
                        sendVerificationCode(phone);
                    }
                });

        finishButton = findViewById(R.id.finish_button);
        finishButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The three inputs are looked up again on every click rather than once in
                        // onCreate.
                        codeEdit = findViewById(R.id.edit_yanzhengma);
                        passwordEdit = findViewById(R.id.edit_password);
                        confirmPasswordEdit = findViewById(R.id.confirm_password);

                        String code = codeEdit.getText().toString().trim();
                        newPassword = passwordEdit.getText().toString().trim();
                        String confirmPassword = confirmPasswordEdit.getText().toString().trim();

                        // The checks run in order and stop at the first failure with its own
                        // toast: code, then password, then confirmation, then a match test on the
                        // trimmed values.
                        if (TextUtils.isEmpty(code)) {
                            ToastHelper.showCustomToast(
                                    WeikeChangePasswordActivity.this, "请输入验证码");
                            return;
                        }
                        if (TextUtils.isEmpty(newPassword)) {
                            ToastHelper.showCustomToast(
                                    WeikeChangePasswordActivity.this, "请输入密码");
                            return;
                        }
                        if (TextUtils.isEmpty(confirmPassword)) {
                            ToastHelper.showCustomToast(
                                    WeikeChangePasswordActivity.this, "请再一次输入密码");
                            return;
                        }
                        if (!confirmPassword.equals(newPassword)) {
                            ToastHelper.showCustomToast(
                                    WeikeChangePasswordActivity.this,
                                    "两次输入的密码不一致，请重新输入");
                            return;
                        }

                        // The password is changed once the SMS code has been verified
                        SMSSDK.submitVerificationCode("86", phone, code);
                    }
                });

        Log.d("huhu", "-------------------------initUser start");
        // The user is loaded before the handler is registered, so phone and uid are in place
        // before any SMS callback can use them.
        loadUser();
        SMSSDK.registerEventHandler(smsEventHandler);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMSSDK from calling back into this activity after it is destroyed.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    @SuppressLint("LongLogTag")
    private void loadUser() {
        RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(this);
        List<UserEntity> userList = db.userDao().getAll();
        // Only the first row is used. With an empty table, phone and uid stay null.
        if (userList != null && userList.size() > 0) {
            UserEntity userEntity = userList.get(0);
            // The user's name column is shown as the phone number and used as the SMS target.
            phoneText.setText(userEntity.getName());
            phone = userEntity.getName();
            uid = userEntity.getUid();
            Log.d("WeikeChangePassword", "user = " + userEntity);
        }
    }

    private void sendVerificationCode(String phone) {
        SMSSDK.getVerificationCode("86", phone);
    }

    private boolean checkPhone() {
        boolean result = PhoneNumberValidator.isValidPhone(phone);
        // Test accounts skip the format check
        if (phone.equals("12312341231")
                || phone.equals("12312341232")
                || phone.equals("12312341233")
                || phone.equals("12312341234")
                || phone.equals("12312341235")) {
            return true;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showCustomToast(this, "联系电话不能为空");
            return false;
        }

        if (!result) {
            ToastHelper.showCustomToast(this, getString(R.string.phone_formate_error));
            return false;
        }
        return true;
    }

    private void startCountDown() {
        sendCodeButton.setEnabled(false);
        // This runs for 60,000 ms and ticks every 1,000 ms. With 42,000 ms left the button reads
        // the resend string followed by "(42s)". Integer division floors the seconds, so 59,999 ms
        // shows 59s.
        countDownTimer =
                new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String resendString = getString(R.string.resend);
                        sendCodeButton.setText(resendString + "(" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the plain label is restored and the button
                        // becomes usable again.
                        sendCodeButton.setText(R.string.resend);
                        sendCodeButton.setEnabled(true);
                    }
                };
        countDownTimer.start();
    }

    EventHandler smsEventHandler =
            new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    Log.d("huhu", "event=== " + event + "   result===" + result + "      data===" + data);
                    // RESULT_COMPLETE marks success for both kinds of event. Any other result is
                    // treated as a failure carrying a Throwable in data.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // changePassword runs only after SMSSDK confirms the code, and it uses
                            // the newPassword saved by the submit that triggered the check.
                            changePassword(phone, newPassword);
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // The countdown starts only once sending is confirmed, and it is
                            // posted to the UI thread because it changes the button.
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            startCountDown();
                                        }
                                    });
                        }
                    } else {
                        ((Throwable) data).printStackTrace();
                        // A failed send restores the button at once, so the user can try again
                        // without waiting.
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            sendCodeButton.setText(R.string.resend);
                                            sendCodeButton.setEnabled(true);
                                            ToastHelper.showCustomToast(
                                                    WeikeChangePasswordActivity.this, "发送验证码失败，请稍后再试！");
                                        }
                                    });
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // A rejected code leaves every field as entered so the user can
                            // correct it and submit again.
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showCustomToast(
                                                    WeikeChangePasswordActivity.this, "验证码错误，请重新输入！");
                                        }
                                    });
                        }
                    }
                }
            };

    private void changePassword(String phone, String password) {
        LoadingDialog.showLoading(
                WeikeChangePasswordActivity.this, R.style.CustomDialog, "处理中，请稍后");

        String systemInfo =
                "Android-"
                        + LoginActivity.getDeviceBrand()
                        + "-"
                        + LoginActivity.getDeviceModel()
                        + "-"
                        + LoginActivity.getSystemVersion()
                        + "-"
                        + LoginActivity.getAppVersionName(WeikeChangePasswordActivity.this);

        // The request carries the stored access token, the uid from the user row and the new
        // password.
        Observable observable =
                RetrofitFactory.getApiService()
                        .changePassword(UserStore.INSTANCE.getAccessToken(), uid, password);
        BaseObserver observer =
                new BaseObserver<BaseBean>(this) {

                    @Override
                    protected void handleErrorCode(int code) {
                        super.handleErrorCode(code);
                        Log.d("WeikeChangePassword", "onHandleError code = " + code);
                        ToastHelper.showMidToast(
                                WeikeChangePasswordActivity.this,
                                getString(R.string.user_name_or_pass_error));
                    }

                    @Override
                    protected void handleResult(BaseBean baseBean) {
                        Log.d("WeikeChangePassword", "onHandleSuccess userInfo = " + baseBean);
                        ToastHelper.showMidToast(WeikeChangePasswordActivity.this, "密码修改成功！");
                        WeikeChangePasswordActivity.this.finish();
                    }
                };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
    }
}
