/*
 * Checks whether a phone number is still free before moving on to the registration verification
 * step. As in the bind flow, the length listener gates the next button, and a click cleans and
 * validates the number. checkAccount is called only for a number that passes. Only status 1200
 * leads forward, to WeikeVerifyRegisterActivity with the cleaned number as login_phone; every
 * other status shows a dialog.
 */
package com.zenvavia.aiwriter.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.StatusBean;
import com.zenvavia.aiwriter.user.bitmap.PhoneNumberValidator;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.ClearEditText;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WeikeRegisterActivity extends BaseToolbarActivity {
    ClearEditText phoneInput;
    /**
     * Space-free number written by readPhoneInput and read by isPhoneValid and by the response
     * handler.
     */
    String phone;
    Button nextButton;
    TextView protocolLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so the base onCreate already sees the
        // views.
        setContentView(R.layout.weike_register);
        super.onCreate(savedInstanceState);

        protocolLink = findViewById(R.id.btn_xieyi2);

        protocolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity.start(WeikeRegisterActivity.this, "https://www.vendor.example/app/protocol.html");
            }
        });


        phoneInput = findViewById(R.id.edit_telphone);
        phoneInput.setmOnLengthListener(new ClearEditText.LengthListener() {
            @Override
            public void onLengthChanged(int length) {
                // A length of 13 is the only value that enables the button.
                if (length == 13) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

            }
        });
        nextButton = findViewById(R.id.btn_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPhoneInput();
                if (!isPhoneValid()) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("name", phone);
                // The request carries only the cleaned number, under the key name.
                Observable observable = RetrofitFactory.getApiService().checkAccount(map);
                BaseObserver<StatusBean> observer = new BaseObserver<StatusBean>(WeikeRegisterActivity.this) {
                    @Override
                    protected void handleErrorCode(int code) {
                        super.handleErrorCode(code);
                        Log.d("WeikeRegisterActivity", "onHandleError code = " + code);
                    }

                    @Override
                    protected void handleResult(StatusBean statusBean) {
                        Log.d("WeikeRegisterActivity", "onHandleSuccess userInfo = " + statusBean);
                        Log.d("WeikeRegisterActivity", "------------------------status = " + statusBean.getStatus());
                        // A non-numeric status makes parseInt throw NumberFormatException before
                        // either branch runs.
                        if (Integer.parseInt(statusBean.getStatus()) == 1200) {
                            //注册 跳转到注册页面
                            Intent intent = new Intent(WeikeRegisterActivity.this, WeikeVerifyRegisterActivity.class);
                            intent.putExtra("login_phone", phone);
                            startActivity(intent);
                        } else {
                            // Every status other than 1200 ends in this dialog; its button has no
                            // listener and only dismisses it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(WeikeRegisterActivity.this);
                            builder.setMessage("对不起，您的手机号码已注册");
                            builder.setPositiveButton("确认", null);
                            builder.show();
                        }
                    }

                };
                // The request starts on subscribe, after compose applies the RxSchedulers
                // transformer.
                observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
            }
        });
        showKeyboard();
    }

    private void readPhoneInput() {
        // Empty text leaves phone as it was; otherwise all spaces are removed, turning "139 0000
        // 0000" into "13900000000".
        String input = phoneInput.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            phone = input.replace(" ", "");
        }
    }

    /**
     * Checks run in this order: emptiness, then the listed numbers, then format. Each failure
     * shows its own toast and returns false.
     */
    private boolean isPhoneValid() {
        // This is computed before the emptiness check but used only as the last test.
        boolean isValid = PhoneNumberValidator.isValidPhone(phone);
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showCustomToast(WeikeRegisterActivity.this, "联系电话不能为空");
            return false;
        }
        // These numbers are accepted without format validation
        if (phone.equals("12312341231") || phone.equals("12312341232") || phone.equals("12312341233") || phone.equals("12312341234") || phone.equals("13900000000")) {
            return true;
        }
        if (!isValid) {
            ToastHelper.showCustomToast(WeikeRegisterActivity.this, getString(R.string.phone_formate_error));
            return false;
        }
        return true;
    }

    private void showKeyboard() {
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        // showSoftInput runs 500 ms later on the Timer's thread, after requestFocus has had time
        // to take effect.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneInput, 0);
            }
        }, 500);
    }

}
