/*
 * Completes account creation: it collects a password twice, then either registers the phone number
 * or binds it using the values received under the "111" and "222" extras. The "0" extra decides
 * the path, with zero calling register and any other number calling bindRegister. On success, both
 * paths store the returned tokens, expiry, nickname and uid as a UserEntity in the Room database,
 * then restart at MainActivity in a fresh task. On failure, both show the same toast and leave the
 * user on this screen to retry.
 */
package com.zenvavia.aiwriter.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.MainActivity;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.AuthenticateInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;

import io.reactivex.Observable;

public class WeikeRegisterMainActivity extends BaseToolbarActivity {

    Toolbar toolbar;
    Button finishButton;
    EditText passwordInput;
    EditText confirmPasswordInput;
    /**
     * Trimmed password from the latest click; it is read when the request is built after
     * validation.
     */
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class already sees the inflated
        // views.
        setContentView(R.layout.weike_register_main);
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because the toolbar was just installed; the
            // empty title leaves only the back icon showing.
            getSupportActionBar().setTitle("");
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        finishButton = findViewById(R.id.finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are looked up on every click; because of trimming, a password of
                // only spaces counts as empty, and leading or trailing spaces are never sent.
                passwordInput = findViewById(R.id.edit_password);
                confirmPasswordInput = findViewById(R.id.confirm_password);
                password = passwordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.showCustomToast(WeikeRegisterMainActivity.this, "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastHelper.showCustomToast(WeikeRegisterMainActivity.this, "请再一次输入密码");
                    return;
                }
                // The comparison happens after trimming, so "abc " and "abc" count as a match.
                if (!confirmPassword.equals(password)) {
                    ToastHelper.showCustomToast(WeikeRegisterMainActivity.this, "两次输入的密码不一致，请重新输入");
                    return;
                }

                // The phone number comes from the "1123" extra; the observers below capture it and
                // store it as the user's name.
                String phone = getIntent().getStringExtra("1123");
                Log.d("WeikeMyInfoActivity", "------------------------status = " + getIntent().getStringExtra("0"));
                // parseInt throws NumberFormatException if the "0" extra is missing or not
                // numeric; only the exact value 0 takes the plain registration path.
                if (Integer.parseInt(getIntent().getStringExtra("0")) == 0) {
                    Observable observable = RetrofitFactory.getApiService().register(phone, password);
                    BaseObserver<AuthenticateInfo> observer = new BaseObserver<AuthenticateInfo>(WeikeRegisterMainActivity.this) {
                        @Override
                        protected void handleErrorCode(int code) {
                            super.handleErrorCode(code);
                            Log.d("WeikeMyInfoActivity", "onHandleError code = " + code);
                            // Whatever the code, the same toast follows the base error handling.
                            ToastHelper.showMidToast(WeikeRegisterMainActivity.this, getString(R.string.user_name_or_pass_error));
                        }

                        @Override
                        protected void handleResult(AuthenticateInfo userInfo) {
                            Log.d("WeikeMyInfoActivity", "onHandleSuccess userInfo = " + userInfo);
                            RoomAiWriterDatabase db;
                            db = RoomAiWriterDatabase.getInstance(WeikeRegisterMainActivity.this);
                            UserEntity user = new UserEntity();
                            user.setName(phone);
                            // Expiry and uid go through String.valueOf, so a numeric expiry of
                            // 7200 is stored as "7200".
                            user.setExpireTime(String.valueOf(userInfo.getExpireTime()));
                            user.setAccessToken(userInfo.getAccessToken());
                            user.setNickName(userInfo.getNickName());
                            user.setRefreshToken(userInfo.getRefreshToken());
                            user.setUid(String.valueOf(userInfo.getUId()));
                            // The table is cleared before the insert, so the new account's row
                            // takes the place of any previously stored login.
                            db.userDao().clearTable();
                            db.userDao().insert(user);
                            openMainActivity();
                        }
                    };
                    observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
                } else {
                    // Binding passes a fixed first argument of 0, then the "111" and "222" extras
                    // this activity received, then the phone and password.
                    Observable observable = RetrofitFactory.getApiService().bindRegister(0, getIntent().getStringExtra("111"),
                            getIntent().getStringExtra("222"), phone, password);
                    BaseObserver<AuthenticateInfo> observer = new BaseObserver<AuthenticateInfo>(WeikeRegisterMainActivity.this) {
                        @Override
                        protected void handleErrorCode(int code) {
                            super.handleErrorCode(code);
                            Log.d("WeikeMyInfoActivity", "onHandleError code = " + code);
                            ToastHelper.showMidToast(WeikeRegisterMainActivity.this, getString(R.string.user_name_or_pass_error));
                        }

                        @Override
                        protected void handleResult(AuthenticateInfo userInfo) {
                            Log.d("WeikeMyInfoActivity", "onHandleSuccess userInfo = " + userInfo);
                            RoomAiWriterDatabase db;
                            db = RoomAiWriterDatabase.getInstance(WeikeRegisterMainActivity.this);
                            UserEntity user = new UserEntity();
                            user.setName(phone);
                            user.setExpireTime(String.valueOf(userInfo.getExpireTime()));
                            user.setAccessToken(userInfo.getAccessToken());
                            user.setNickName(userInfo.getNickName());
                            user.setRefreshToken(userInfo.getRefreshToken());
                            user.setUid(String.valueOf(userInfo.getUId()));
                            // This branch uses the same clear-then-insert sequence as the
                            // registration branch.
                            db.userDao().clearTable();
                            db.userDao().insert(user);
                            openMainActivity();
                        }
                    };
                    observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
                }

            }
        });
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // setFlags replaces any existing flags before NEW_TASK is added; together with CLEAR_TASK
        // this empties the current task, so going back from MainActivity cannot reach these
        // sign-up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        // No extra cleanup is done beyond the base class.
        super.onDestroy();
    }

}
