/*
 * Collects a phone number for account binding, checks it locally, then asks the server through
 * checkAccount whether that number can go on to verification. The length listener gates the next
 * button, and each click runs readPhoneInput and then isPhoneValid before any request is made. The
 * response status picks the next step. The phone field is state shared by those steps:
 * readPhoneInput writes it, and the validator and the response handler read it. The extras "111"
 * and "222" that this activity received are passed on unchanged to WeikeVerifyBindActivity,
 * together with the cleaned number.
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

public class WeikeBindActivity extends BaseToolbarActivity {

    ClearEditText phoneInput;
    /**
     * Space-free copy of the input, set by readPhoneInput; it stays null until a non-empty value
     * has been read.
     */
    String phone;
    Button nextButton;
    TextView protocolLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already inflated.
        setContentView(R.layout.weike_bind);
        super.onCreate(savedInstanceState);

        protocolLink = findViewById(R.id.btn_xieyi2);

        protocolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity.start(WeikeBindActivity.this, "https://www.vendor.example/app/protocol.html");
            }
        });


        phoneInput = findViewById(R.id.edit_telphone);
        phoneInput.setmOnLengthListener(new ClearEditText.LengthListener() {
            @Override
            public void onLengthChanged(int length) {
                // Only a length of exactly 13 enables the button; any shorter or longer length
                // disables it again.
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
                // The field is read again on every click, so edits made after an earlier attempt
                // are used.
                readPhoneInput();
                if (!isPhoneValid()) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("name", phone);
                // The server receives only the cleaned number, under the key name.
                Observable observable = RetrofitFactory.getApiService().checkAccount(map);
                BaseObserver<StatusBean> observer = new BaseObserver<StatusBean>(WeikeBindActivity.this) {
                    @Override
                    protected void handleErrorCode(int code) {
                        super.handleErrorCode(code);
                        Log.d("WeikeBindActivity", "onHandleError code = " + code);
                    }

                    @Override
                    protected void handleResult(StatusBean statusBean) {
                        Log.d("WeikeBindActivity", "onHandleSuccess userInfo = " + statusBean);
                        // parseInt throws NumberFormatException if the status is not numeric; a
                        // status other than 1200, 1201 or 1202 matches no branch and leaves the
                        // screen as it is.
                        if (Integer.parseInt(statusBean.getStatus()) == 1200) {
                            // Status 1200 and status 1202 both lead to the verify screen; the two
                            // branches differ only in the value stored under the "1202" extra,
                            // which is "1200" here.
                            Intent intent = new Intent(WeikeBindActivity.this, WeikeVerifyBindActivity.class);
                            intent.putExtra("login_phone", phone);
                            intent.putExtra("1202", "1200");
                            intent.putExtra("111", getIntent().getStringExtra("111"));
                            intent.putExtra("222", getIntent().getStringExtra("222"));
                            startActivity(intent);
                            // finish removes this screen, so going back from the verify screen
                            // does not return here.
                            finish();
                        }
                        //账户已存在
                        if (Integer.parseInt(statusBean.getStatus()) == 1201) {
                            // Status 1201 keeps the user on this screen; the dialog's button has
                            // no listener, so it only dismisses the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(WeikeBindActivity.this);
                            builder.setMessage("该手机号码已绑定");
                            builder.setPositiveButton("确认", null);
                            builder.show();
                        }
                        if (Integer.parseInt(statusBean.getStatus()) == 1202) {
                            Intent intent = new Intent(WeikeBindActivity.this, WeikeVerifyBindActivity.class);
                            intent.putExtra("login_phone", phone);
                            // Here the "1202" extra carries "1202", the only difference from the
                            // 1200 branch.
                            intent.putExtra("1202", "1202");
                            intent.putExtra("111", getIntent().getStringExtra("111"));
                            intent.putExtra("222", getIntent().getStringExtra("222"));
                            startActivity(intent);
                            finish();
                        }
                    }

                };
                // Nothing is sent until subscribe; compose first applies the shared transformer
                // from RxSchedulers.
                observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
            }
        });

        showKeyboard();
    }

    /**
     * Every space is removed, so "139 0000 0000" becomes "13900000000"; empty text leaves phone
     * unchanged.
     */
    private void readPhoneInput() {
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
        // The format result is computed up front but used only after the emptiness and
        // listed-number checks.
        boolean isValid = PhoneNumberValidator.isValidPhone(phone);
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showCustomToast(WeikeBindActivity.this, "联系电话不能为空");
            return false;
        }
        // These numbers are accepted without format validation
        if (phone.equals("12312341231") || phone.equals("12312341232") || phone.equals("12312341233") || phone.equals("12312341234") || phone.equals("13900000000")) {
            return true;
        }
        if (!isValid) {
            ToastHelper.showCustomToast(WeikeBindActivity.this, getString(R.string.phone_formate_error));
            return false;
        }
        return true;
    }

    private void showKeyboard() {
        // Both focusable flags are set before requestFocus, which a view that is not focusable in
        // touch mode would ignore.
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        // The keyboard request runs 500 ms later on the Timer's own thread, giving the window time
        // to take focus; a new Timer is created on every call.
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
