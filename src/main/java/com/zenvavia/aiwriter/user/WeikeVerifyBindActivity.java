/*
 * Verifies a phone number by SMS code, then either binds it to an account or hands off to
 * registration, depending on the intent extra keyed "1202". onCreate registers smsEventHandler and
 * requests a code at once. Filling the code view submits the code, and afterEvent drives the rest:
 * a sent code starts the 60-second resend countdown, a verified code calls bindPhone or opens
 * WeikeRegisterMainActivity, and a failure re-enables resend or shows an error. After binding, the
 * single stored user row is replaced and loadUserInfoAndEnterMain opens MainActivity while the
 * portrait lookup runs in the background. The SMS handler is registered in onCreate and must be
 * unregistered in onDestroy.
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
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.LoginActivity;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.activity.MainActivity;
import com.zenvavia.aiwriter.activity.NoteListActivity;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.AuthenticateInfo;
import com.zenvavia.aiwriter.model.jbean.UserInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.logic.NoteLabelLogic;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.LoadingDialog;
import com.zenvavia.aiwriter.widget.VerifyCodeView;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class WeikeVerifyBindActivity extends BaseToolbarActivity {
    /**
     * Base that loadUserInfoAndEnterMain puts in front of the last path segment of the server's
     * portrait path.
     */
    private static final String PORTRAIT_URL = RetrofitFactory.portraitUrl("https://images.example/headimgs/");

    TextView phoneText;
    VerifyCodeView codeView;
    Button resendButton;
    /**
     * Read once from the "login_phone" extra. Every SMS request, the bindPhone call and the stored
     * user name all use it, and it is shown with a leading "+".
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.verify_code_main);
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("login_phone");
        phoneText = findViewById(R.id.input_verify_code2);
        phoneText.setText("+"+phone);
        codeView = findViewById(R.id.verify_code_view);
        codeView.setInputCompleteListener(new VerifyCodeView.OnInputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Runs only when the view reports every digit entered. The result comes back
                // asynchronously as EVENT_SUBMIT_VERIFICATION_CODE in smsEventHandler.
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

	/**
	 * Logs in with the phone number and code. On success it replaces the stored user row, clears
	 * the task stack into NoteListActivity and starts the label fetch.
	 */
	private void login(Context context, String phoneNumber, String code) {
        System.out.println("devlog-------------登录3");
        LoadingDialog.showLoading(this, R.style.CustomDialog, "正在登录，请稍后");
        // Dash-joined device description, for example "Android-brand-model-osVersion-appVersion",
        // built from LoginActivity's static getters.
        String deviceInfo = "Android" + "-" + LoginActivity.getDeviceBrand() + "-" + LoginActivity.getDeviceModel() + "-" + LoginActivity.getSystemVersion() + "-" + LoginActivity.getAppVersionName(this);
        Observable observable = RetrofitFactory.getApiService().loginByVerifyCode("111", phoneNumber, code, deviceInfo);
        BaseObserver<AuthenticateInfo> baseObserver = new BaseObserver<AuthenticateInfo>(context) {
            @Override
            protected void handleResult(AuthenticateInfo authenticateInfo) {
                Log.d("VerifyCodeActivity", "onHandleSuccess userInfo = " + authenticateInfo);
                RoomAiWriterDatabase roomAiWriterDatabase = RoomAiWriterDatabase.getInstance(WeikeVerifyBindActivity.this);
                //保存用户信息到数据库
                UserEntity userEntity = new UserEntity();
                userEntity.setName(phone);
                userEntity.setSchoolId(String.valueOf(authenticateInfo.getSchoolId()));
                userEntity.setExpireTime(String.valueOf(authenticateInfo.getExpireTime()));
                userEntity.setAccessToken(authenticateInfo.getAccessToken());
                userEntity.setNickName(authenticateInfo.getNickName());
                userEntity.setRefreshToken(authenticateInfo.getRefreshToken());
                userEntity.setUid(String.valueOf(authenticateInfo.getUId()));
                // Clearing before the insert keeps the user table at a single row, which
                // loadUserInfoAndEnterMain relies on when it reads index 0.
                roomAiWriterDatabase.userDao().clearTable();
                roomAiWriterDatabase.userDao().insert(userEntity);
                //界面跳转
                Intent intent = new Intent(WeikeVerifyBindActivity.this, NoteListActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK. Together they
                // drop the whole back stack, so Back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                //加载数据
                NoteLabelLogic.fetchNoteLabels(WeikeVerifyBindActivity.this, null);
            }

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("VerifyCodeActivity", "onHandleError code = " + code);
            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * The country code is always "86". The button stays disabled until smsEventHandler either
     * starts the countdown on a successful send or re-enables it on a failed one.
     */
    private void requestVerificationCode(String phoneNumber) {
        SMSSDK.getVerificationCode("86", phoneNumber);
        resendButton.setEnabled(false);
    }

    private void startResendCountdown() {
        // Runs 60 000 ms with a tick every 1 000 ms. onFinish restores the plain label and is the
        // only path that re-enables the button after a successful send.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final String resend = getString(R.string.resend);
                // Integer division truncates, so 59 400 ms left shows as the resend text followed
                // by "(59s)".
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

    /**
     * Single callback for both SMS operations, keyed by event and result. UI work is posted with
     * runOnUiThread so it runs on the main thread whichever thread delivers the callback.
     */
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Log.d("huhu", "event=== " + event+"   result==="+result+"      data==="+data);
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 验证成功
                    if("1202".equals(getIntent().getStringExtra("1202"))) { //如果用于登录。创建登录请求
                        // The two other credentials come from the "111" and "222" extras passed by
                        // the caller. The first argument is fixed at 0 and the last is an empty
                        // string.
                        Observable observable = RetrofitFactory.getApiService().bindPhone(0, getIntent().getStringExtra("111"), getIntent().getStringExtra("222"), phone, "");
                        BaseObserver<AuthenticateInfo> baseObserver = new BaseObserver<AuthenticateInfo>(WeikeVerifyBindActivity.this) {
                            @Override
                            protected void handleErrorCode(int code) {
                                super.handleErrorCode(code);
                                Log.d("VerifyCodeActivity", "onHandleError code = " + code);
                            }

                            @Override
                            protected void handleResult(AuthenticateInfo authenticateInfo) {
                                Log.d("VerifyCodeActivity", "onHandleSuccess userInfo = " + authenticateInfo);
                                RoomAiWriterDatabase roomAiWriterDatabase = RoomAiWriterDatabase.getInstance(WeikeVerifyBindActivity.this);
                                //保存用户信息到数据库
                                UserEntity userEntity = new UserEntity();
                                userEntity.setName(String.valueOf(phone));
                                userEntity.setSchoolId(String.valueOf(authenticateInfo.getSchoolId()));
                                userEntity.setNickName(String.valueOf(authenticateInfo.getNickName()));
                                userEntity.setExpireTime(String.valueOf(authenticateInfo.getExpireTime()));
                                userEntity.setAccessToken(authenticateInfo.getAccessToken());
                                userEntity.setNickName(authenticateInfo.getNickName());
                                userEntity.setRefreshToken(authenticateInfo.getRefreshToken());
                                userEntity.setUid(String.valueOf(authenticateInfo.getUId()));

                                // Same single-row replacement as in login, so the bound account
                                // becomes the only stored user before the profile is loaded.
                                roomAiWriterDatabase.userDao().clearTable();
                                roomAiWriterDatabase.userDao().insert(userEntity);

                                //加载用户信息
                                loadUserInfoAndEnterMain();
                            }
                        };
                        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
                    }

                    // This check is independent of the one above. If the extra matches neither
                    // value, the code is verified but nothing is started before finish.
                    if("1200".equals(getIntent().getStringExtra("1202"))) { //如果用于注册。跳转到注册页面
                        Intent intent = new Intent(WeikeVerifyBindActivity.this,WeikeRegisterMainActivity.class);
                        // Passes the phone under "1123" and the value "1" under "0", plus the
                        // "111" and "222" extras, to the registration screen.
                        intent.putExtra("1123", phone);
                        intent.putExtra("0", "1");
                        intent.putExtra("111", getIntent().getStringExtra("111"));
                        intent.putExtra("222", getIntent().getStringExtra("222"));
                        WeikeVerifyBindActivity.this.startActivity(intent);
                    }
                    // Runs after every successful verification, whichever branch was taken. The
                    // bind request already subscribed above still completes after the activity
                    // finishes.
                    WeikeVerifyBindActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // 再次发送验证码，显示倒计时
                    WeikeVerifyBindActivity.this.runOnUiThread(new Runnable() {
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
                    WeikeVerifyBindActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resendButton.setText(R.string.resend);
                            resendButton.setEnabled(true);
                            ToastHelper.showCustomToast(WeikeVerifyBindActivity.this, "发送验证码失败，请稍后再试！");
                        }
                    });
                }else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 验证码错误，显示错误消息
                    WeikeVerifyBindActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showCustomToast(WeikeVerifyBindActivity.this, "验证码错误，请重新输入！");
                            // Leaves the resend button as it is, so a wrong code can be retyped
                            // without a new SMS while the countdown continues.
                            codeView.setTextColor(R.color.color_FF4E4E);
                        }
                    });
                }
            }
        }
    };

    private void loadUserInfoAndEnterMain() {

        HashMap<String, Object> params = new HashMap<>();
        // The uid and token come from UserStore, not from the just-bound response. parseInt needs
        // the stored uid to be a decimal integer string.
        params.put("uId", Integer.parseInt(UserStore.INSTANCE.getUid()));
        params.put("accessToken", UserStore.INSTANCE.getAccessToken());

        Observable observable = RetrofitFactory.getApiService().getUserInfo(params);
        BaseObserver<UserInfo> baseObserver = new BaseObserver<UserInfo>(WeikeVerifyBindActivity.this) {
            @Override
            protected void handleResult(UserInfo userInfo) {
                Log.d("VerifyCodeActivity", "onHandleSuccess baseBean = " + userInfo);

                // With no portrait path the stored row is left untouched. MainActivity has already
                // been started below either way.
                if (userInfo.getPortraitUrl() == null || "".equals(userInfo.getPortraitUrl())) {
                    return;
                }
                String portraitUrl = userInfo.getPortraitUrl();
                // Keeps only the file name, for example "a/b/c.jpg" becomes "c.jpg". A path
                // without "/" gives lastIndexOf -1, +1 = 0, so the whole string is kept.
                portraitUrl = PORTRAIT_URL + portraitUrl.substring(portraitUrl.lastIndexOf("/") + 1);
                RoomAiWriterDatabase roomAiWriterDatabase = RoomAiWriterDatabase.getInstance(WeikeVerifyBindActivity.this);
                List<UserEntity> userEntities = roomAiWriterDatabase.userDao().getAll();
                // Rewrites the first row through clear and insert, which keeps the table at one
                // row and stores the portrait URL with the other fields.
                if (userEntities != null && userEntities.size() > 0) {
                    UserEntity userEntity = userEntities.get(0);
                    userEntity.setPortraitUrl(portraitUrl);
                    roomAiWriterDatabase.userDao().clearTable();
                    roomAiWriterDatabase.userDao().insert(userEntity);
                }
            }

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("VerifyCodeActivity", "onHandleError code = " + code);
                ToastHelper.showMidToast(WeikeVerifyBindActivity.this, getString(R.string.get_user_info_fail));
            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);

        //进入主界面
        Intent intent = new Intent(WeikeVerifyBindActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
