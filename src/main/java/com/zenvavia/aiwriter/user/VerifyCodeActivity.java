/*
 * Verifies an SMS code for the number passed in under "login_phone". SMSSDK is asked for a code in
 * onCreate and again on each Resend tap, always with country code "86". Typing a full code submits
 * it to SMSSDK. Results come back through smsEventHandler, which moves every UI change onto the
 * main thread. A sent code starts a 60-second Resend countdown, and a verified code posts a 110011
 * MessageEvent so PhoneLoginActivity can log in before this screen finishes. Failures re-enable
 * Resend and show a toast.
 */
package com.zenvavia.aiwriter.user;

import android.content.Context;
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
import com.zenvavia.aiwriter.LoginActivity;
import com.zenvavia.aiwriter.MessageEvent;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.NoteListActivity;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.AuthenticateInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.user.logic.NoteLabelLogic;
import com.zenvavia.aiwriter.widget.LoadingDialog;
import com.zenvavia.aiwriter.widget.VerifyCodeView;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

public class VerifyCodeActivity extends BaseToolbarActivity {

    String phone;
    VerifyCodeView codeView;
    TextView phoneTipView;
    Button resendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.verify_code_main);
        super.onCreate(savedInstanceState);
        // Null when the activity is opened without the extra; the tip then reads "+null".
        phone = getIntent().getStringExtra("login_phone");
        phoneTipView = findViewById(R.id.input_verify_code2);
        phoneTipView.setText("+" + phone);
        codeView = findViewById(R.id.verify_code_view);
        codeView.setInputCompleteListener(new VerifyCodeView.OnInputCompleteListener() {

            @Override
            public void onInputComplete() {
                // The text entered in the view is sent for checking; the outcome arrives later in
                // smsEventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
                SMSSDK.submitVerificationCode("86",phone,codeView.getEditContent());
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
                requestCode(phone);
            }
        });
        // The handler is registered before the first request so the result of that request is
        // delivered; onDestroy unregisters it.
        SMSSDK.registerEventHandler(smsEventHandler);
        requestCode(phone);
    }

    private void loginWithCode(Context context, String phone, String code) {
        System.out.println("dev-------------登录6");
        LoadingDialog.showLoading(this, R.style.CustomDialog, "正在登录，请稍后");
        String deviceInfo = "Android-" + LoginActivity.getDeviceBrand() + "-" + LoginActivity.getDeviceModel() + "-" +
                LoginActivity.getSystemVersion() + "-" + LoginActivity.getAppVersionName(this);
        Observable<BaseEntity<AuthenticateInfo>> observable = RetrofitFactory.getApiService().loginByCode("111", phone, code, deviceInfo);
        BaseObserver baseObserver = new BaseObserver<AuthenticateInfo>(context) {
            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("VerifyCodeActivity", "onHandleError code = " + code );
            }

            @Override
            protected void handleResult(AuthenticateInfo userInfo) {
                Log.d("VerifyCodeActivity", "onHandleSuccess userInfo = " + userInfo);
                RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(VerifyCodeActivity.this);
                UserEntity userEntity = new UserEntity();
                userEntity.setName(VerifyCodeActivity.this.phone);
                userEntity.setSchoolId(String.valueOf(userInfo.getSchoolId()));
                userEntity.setExpireTime(String.valueOf(userInfo.getExpireTime()));
                userEntity.setAccessToken(userInfo.getAccessToken());
                userEntity.setNickName(userInfo.getNickName());
                userEntity.setRefreshToken(userInfo.getRefreshToken());
                userEntity.setUid(String.valueOf(userInfo.getUId()));
                db.userDao().clearTable();
                db.userDao().insert(userEntity);
                Intent intent = new Intent(VerifyCodeActivity.this,  NoteListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VerifyCodeActivity.this.startActivity(intent);
                NoteLabelLogic.fetchNoteLabels(VerifyCodeActivity.this,null);
            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
    }


    /**
     * SMSSDK calls this for both requesting and submitting a code. The event type selects the
     * branch and result tells success from failure, in which case data is a Throwable. UI work
     * goes through runOnUiThread, because the view updates and finish are posted there rather than
     * done directly.
     */
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Log.d("tester","event=== "+event+"   result==="+result+"      data==="+data);
            if(result==SMSSDK.RESULT_COMPLETE){
                if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){// 验证码校验成功
                        //登录
                        MessageEvent messageEvent = new MessageEvent(110011);
                        // The phone number travels as the event data. PhoneLoginActivity only
                        // receives the event while it is registered with EventBus.
                        messageEvent.setData(phone);
                        EventBus.getDefault().post(messageEvent);
                        VerifyCodeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                }else if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){// 获取验证码成功，开始倒计时
                    VerifyCodeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startCountDown();
                        }
                    });
                }
            }else{
                ((Throwable)data).printStackTrace();
                // A failed send skips the countdown, so Resend is re-enabled here; otherwise
                // requestCode would leave it disabled.
                if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){// 获取验证码失败
                    VerifyCodeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resendButton.setText(R.string.resend);
                            resendButton.setEnabled(true);
                            ToastHelper.showCustomToast(VerifyCodeActivity.this, "发送验证码失败，请稍后再试！");
                        }
                    });



                }else if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){// 验证码验证失败,需要重新输入
                    VerifyCodeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resendButton.setText(R.string.resend);
                            resendButton.setEnabled(true);
                            ToastHelper.showCustomToast(VerifyCodeActivity.this, "验证码错误，请重新输入！");
                            codeView.setTextColor(R.color.color_FF4E4E);
                        }
                    });

                }

            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * The button stays disabled until the countdown ends or the send fails, so repeated taps
     * cannot stack requests.
     */
    private void requestCode(String phone) {
        SMSSDK.getVerificationCode("86", phone);
        resendButton.setEnabled(false);
    }

    private void startCountDown() {
        // Ticks each second for 60 seconds. The label shows whole seconds left by integer
        // division, so 59,999 ms reads "(59s)". onFinish restores the plain label and enables the
        // button.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String resendTip = getString(R.string.resend);
                resendButton.setText(resendTip + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                resendButton.setText(R.string.resend);
                resendButton.setEnabled(true);
            }
        }.start();
    }

}
