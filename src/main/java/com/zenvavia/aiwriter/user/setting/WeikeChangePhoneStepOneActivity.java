/*
 * First step of changing the phone number: the user re-enters the current password. The next
 * button follows the field's content, enabled only while the field has text. Pressing it sends the
 * stored access token, the numeric uid and the password to verifyPassword. A successful result
 * opens WeikeChangePhoneStepTwoActivity; an error shows a password error toast.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;

import io.reactivex.Observable;

public class WeikeChangePhoneStepOneActivity extends BaseToolbarActivity {
    EditText passwordEdit;

    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_changephone_one);
        super.onCreate(savedInstanceState);

        passwordEdit = findViewById(R.id.check_password);
        // The watcher reaches nextButton through the field assigned further down. This works
        // because the watcher fires only on text edits, and those happen after onCreate has
        // assigned the button.
        passwordEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Any length above zero enables the button, and clearing the field
                        // disables it again.
                        if (editable.length() > 0) {
                            WeikeChangePhoneStepOneActivity.this.nextButton.setEnabled(true);
                        } else {
                            WeikeChangePhoneStepOneActivity.this.nextButton.setEnabled(false);
                        }
                    }
                });

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String accessToken = UserStore.INSTANCE.getAccessToken();
                        // UserStore keeps the uid as a string, so it is parsed here into the
                        // Integer that verifyPassword takes.
                        Integer uid = Integer.parseInt(UserStore.INSTANCE.getUid());
                        // Unlike the password reset screen, the password is sent as typed, without
                        // trimming.
                        String password = passwordEdit.getText().toString();

                        Observable observable =
                                RetrofitFactory.getApiService().verifyPassword(accessToken, uid, password);
                        BaseObserver observer =
                                new BaseObserver<BaseBean>(WeikeChangePhoneStepOneActivity.this) {
                                    @Override
                                    protected void handleErrorCode(int code) {
                                        // The base observer handles the code first, then this
                                        // screen shows its own password error toast.
                                        super.handleErrorCode(code);
                                        Log.d("WeikeChangePhoneStepOne", "onHandleError code = " + code);
                                        ToastHelper.showMidToast(
                                                WeikeChangePhoneStepOneActivity.this,
                                                getString(R.string.user_pass_error));
                                    }

                                    @Override
                                    protected void handleResult(BaseBean baseBean) {
                                        Log.d("WeikeChangePhoneStepOne", "onHandleSuccess baseBean = " + baseBean);
                                        startActivity(
                                                new Intent(
                                                        WeikeChangePhoneStepOneActivity.this,
                                                        WeikeChangePhoneStepTwoActivity.class));
                                    }
                                };
                        observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
                    }
                });
    }
}
