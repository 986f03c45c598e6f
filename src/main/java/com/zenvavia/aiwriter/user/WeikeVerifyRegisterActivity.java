/*
 * Requests an SMS code for the phone number from the "login_phone" extra and, once the code is
 * verified, opens WeikeRegisterMainActivity and closes itself. Code sending, the 60-second resend
 * countdown and the error toasts follow the same SMSSDK event-handler flow as the bind screen. On
 * top of that, it subscribes to EventBus while alive: a MessageEvent with code 110011 also opens
 * the registration screen. Both the EventBus and SMSSDK registrations made in onCreate are undone
 * in onDestroy.
 */
package com.zenvavia.aiwriter.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.MessageEvent;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.VerifyCodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeikeVerifyRegisterActivity extends BaseToolbarActivity {

    TextView phoneText;
    VerifyCodeView codeView;
    Button resendButton;
    String phone;

    /**
     * Delivered on the main thread while the activity is registered, between onCreate and
     * onDestroy. Only code 110011 is acted on and all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getCode() == 110011) {
            System.out.println("devlog--------------to WeikeRegisterMainActivity");
            Intent intent = new Intent(this, WeikeRegisterMainActivity.class);
            intent.putExtra("1123", phone);
            // Sends the phone under "1123" and "0" under "0", the same extras as a successful
            // verification. The "111" and "222" extras are never forwarded here.
            intent.putExtra("0", "0");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.verify_code_main);
        super.onCreate(savedInstanceState);
        // Registered before the SMS handler and the first code request. It is unregistered in
        // onDestroy so the bus holds no reference after the activity is gone.
        EventBus.getDefault().register(this);
        phone = getIntent().getStringExtra("login_phone");
        phoneText = findViewById(R.id.input_verify_code2);
        phoneText.setText("+"+phone);
        codeView = findViewById(R.id.verify_code_view);
        codeView.setInputCompleteListener(new VerifyCodeView.OnInputCompleteListener() {
            @Override
            public void onInputComplete() {
                SMSSDK.submitVerificationCode("86", phone, codeView.getEditContent());
            }

            @Override
            public void onCodeMatched() {

            }

            @Override
            public void onInputIncomplete() {

            }
        });
        resendButton = findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode(phone);
            }
        });
        // The handler is registered before the first request, so the send result that starts the
        // countdown is not missed.
        SMSSDK.registerEventHandler(smsEventHandler);
        requestVerificationCode(phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    private void requestVerificationCode(String phoneNumber) {
        SMSSDK.getVerificationCode("86", phoneNumber);
        // Stays disabled until a successful send starts the countdown or a failed send re-enables
        // it.
        resendButton.setEnabled(false);
    }

    private void startResendCountdown() {
        // 60 000 ms countdown with one-second ticks. For example, 59 400 ms left shows the resend
        // text followed by "(59s)", because the integer division truncates.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final String resend = getString(R.string.resend);
                resendButton.setText(resend+"(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                resendButton.setText(R.string.resend);
                resendButton.setEnabled(true);
            }
        };

        countDownTimer.start();
    }

    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Log.d("huhu", "event=== " + event+"   result==="+result+"      data==="+data);
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 验证成功，通知注册页面继续注册操作
                    System.out.println("devlog--------------可以注册了");
                    // Unlike the bind screen, this carries only the phone and "0" = "0" and makes
                    // no server call before handing off.
                    Intent intent = new Intent(WeikeVerifyRegisterActivity.this,WeikeRegisterMainActivity.class);
                    intent.putExtra("1123", phone);
                    intent.putExtra("0", "0");
                    WeikeVerifyRegisterActivity.this.startActivity(intent);
                    // finish is posted to the main thread because the SMSSDK callback thread is
                    // not assumed to be the UI thread.
                    WeikeVerifyRegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // 再次发送验证码，显示倒计时
                    WeikeVerifyRegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startResendCountdown();
                        }
                    });
                }
            } else {
                ((Throwable) data).printStackTrace();

                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // 发送验证码失败，显示错误消息
                    WeikeVerifyRegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resendButton.setText(R.string.resend);
                            resendButton.setEnabled(true);
                            ToastHelper.showCustomToast(WeikeVerifyRegisterActivity.this, "发送验证码失败，请稍后再试！");
                        }
                    });
                }else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 验证码错误，显示错误消息
                    WeikeVerifyRegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the bind screen, a wrong code also resets and re-enables the
                            // resend button, even while a countdown is still running.
                            resendButton.setText(R.string.resend);
                            resendButton.setEnabled(true);
                            ToastHelper.showCustomToast(WeikeVerifyRegisterActivity.this, "验证码错误，请重新输入！");
                            codeView.setTextColor(R.color.color_FF4E4E);
                        }
                    });
                }
            }
        }
    };
}
