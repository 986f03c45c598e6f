/*
 * Signs a user in by phone and password or through WeChat, and stores the session. Both paths call
 * the server and, on success, build a UserEntity from the AuthenticateInfo reply. The user table
 * is wiped and that single row inserted before MainActivity opens as the root of a fresh task. The
 * WeChat path fetches the user's profile with ShareSDK, logs in with its openid and sends unbound
 * accounts to WeikeBindActivity. The activity also listens on EventBus while it is alive: an event
 * with code 110011 carries a phone number and starts loginWithPassword with no password.
 */
package com.zenvavia.aiwriter.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.Logger;
import com.zenvavia.aiwriter.LoginActivity;
import com.zenvavia.aiwriter.MessageEvent;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.MainActivity;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.AuthenticateInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.user.setting.WeikeForgetPasswordActivity;
import com.zenvavia.aiwriter.widget.LoadingDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.mob.tools.utils.UIHandler;

import io.reactivex.Observable;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneLoginActivity extends BaseToolbarActivity implements Handler.Callback, PlatformActionListener {
    /**
     * Built once from the fixed base; portrait file names from the server are appended to it.
     */
    private static final String PORTRAIT_URL = RetrofitFactory.portraitUrl("https://www.company.example/headimgs/");

    EditText phoneEdit;
    EditText passwordEdit;
    Button loginButton;
    TextView registerView;
    TextView forgetPwdView;
    ImageView weixinView;
    String phone;
    String password;
    /**
     * 1 means idle and 2 means a WeChat request has been made; authorizeWechat sets 2 and onResume
     * puts it back to 1.
     */
    private int loginState = 1;
    /**
     * Read by the delayed check in onResume. The login observers fill their own local UserEntity,
     * not this field.
     */
    UserEntity userEntity = new UserEntity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before anything else and unregistered in onDestroy, so a 110011 event can
        // only reach this screen while it exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.phone_login_main);
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).transparentStatusBar().init();
        phoneEdit = findViewById(R.id.edit_telphone);
        passwordEdit = findViewById(R.id.edit_password);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The first check catches an empty field and the second catches one holding only
                // whitespace; both show the same toast.
                if(TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                    ToastHelper.showMidToast(PhoneLoginActivity.this,getString(R.string.user_name_input));
                    return;
                }
                if(TextUtils.isEmpty(passwordEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText().toString().trim())){
                    ToastHelper.showMidToast(PhoneLoginActivity.this,getString(R.string.pass_input));
                    return;
                }
                phone = phoneEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();

                loginWithPassword(PhoneLoginActivity.this, phone, password);
            }
        });
        registerView = findViewById(R.id.register);
        registerView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(PhoneLoginActivity.this, WeikeRegisterActivity.class);
                startActivity(intent);
            }
        });
        forgetPwdView = findViewById(R.id.forgetPwd);
        forgetPwdView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(PhoneLoginActivity.this, WeikeForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        weixinView = findViewById(R.id.weixin);
        weixinView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Wechat wechat = new Wechat();
                authorizeWechat(wechat);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // This runs on return from the WeChat flow. After two seconds the loading dialog is
        // dismissed when this field's uid is still null, then the state resets so later resumes
        // skip the check.
        if (loginState == 2) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userEntity.getUid() == null) {
                        LoadingDialog.dismissLoading();
                    }
                }
            }, 2000);

            loginState = 1;
        }

    }

    /**
     * showUser(null) asks ShareSDK for the user's profile. The answer arrives in onComplete,
     * onError or onCancel, all of which report to this activity as listener, and the loading
     * dialog stays up until one of them or the onResume check closes it.
     */
    private void authorizeWechat(Platform plat) {
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
        loginState = 2;
        System.out.println("dev------------------------------authorize start");
        LoadingDialog.showLoading(this, R.style.CustomDialog, "正在登录，请稍后");

    }


    @Override
    public void onComplete(Platform platform, int action, final HashMap<String, Object> data) {

        Logger.error("PhoneLoginActivity", "dev-------------------------------onComplete");
        // Only the user-info action is handled; any other action is ignored and the dialog stays
        // open.
        if (action == Platform.ACTION_USER_INFOR) {
            // UIHandler routes this message to handleMessage, which only prints it.
            UIHandler.sendEmptyMessage(LoginActivity.MSG_AUTH_COMPLETE, PhoneLoginActivity.this);

            Observable<BaseEntity<AuthenticateInfo>> observable = RetrofitFactory.getApiService().loginByOpenId(0,(String)data.get("openid"));
            BaseObserver baseObserver = new BaseObserver<AuthenticateInfo>(PhoneLoginActivity.this) {
                @Override
                protected void handleErrorCode(int code) {
                    super.handleErrorCode(code);
                    Log.d("PhoneLoginActivity", "onHandleError code = " + code );
                    // Code 1010 opens WeikeBindActivity with the openid under "111" and the
                    // unionid under "222". BaseObserver's own handling has already run through the
                    // super call.
                    if(code==1010){
                        Intent intent = new Intent(PhoneLoginActivity.this, WeikeBindActivity.class);
                        intent.putExtra("111",(String)data.get("openid"));
                        intent.putExtra("222",(String)data.get("unionid"));
                        startActivity(intent);
                    }
                }

                @Override
                protected void handleResult(AuthenticateInfo userInfo) {
                    Log.d("PhoneLoginActivity", "onHandleSuccess userInfo = " + userInfo);
                    RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(PhoneLoginActivity.this);
                    UserEntity userEntity = new UserEntity();
                    userEntity.setName(String.valueOf(userInfo.getName()));
                    userEntity.setSchoolId(String.valueOf(userInfo.getSchoolId()));
                    userEntity.setExpireTime(String.valueOf(userInfo.getExpireTime()));
                    userEntity.setAccessToken(userInfo.getAccessToken());
                    userEntity.setNickName(userInfo.getNickName());
                    userEntity.setRefreshToken(userInfo.getRefreshToken());
                    userEntity.setUid(String.valueOf(userInfo.getUId()));

                    // The empty check comes first and calls equals on the literal, so a null
                    // headimg is never dereferenced. Only the part after the last '/' is kept:
                    // "a/b/c.png" gives "c.png" appended to PORTRAIT_URL, and a value with no '/'
                    // is appended whole, since lastIndexOf gives -1 and the substring starts at 0.
                    if(!("".equals((userInfo.getHeadimg()))) && userInfo.getHeadimg()!=null){
                        String url = userInfo.getHeadimg();
                        userEntity.setPortraitUrl(PORTRAIT_URL+url.substring(url.lastIndexOf("/")+1));
                    }
                    // Clearing before inserting leaves exactly one stored user.
                    db.userDao().clearTable();
                    db.userDao().insert(userEntity);
                    goToMain();
                }
            };
            observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        LoadingDialog.dismissLoading();
        // Only a missing WeChat client shows a toast, through MSG_AUTH_ERROR; other errors close
        // the dialog and print the stack trace.
        if (throwable instanceof WechatClientNotExistException) {
            UIHandler.sendEmptyMessage(LoginActivity.MSG_AUTH_ERROR, PhoneLoginActivity.this);
        }
        throwable.printStackTrace();

    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(LoginActivity.MSG_AUTH_CANCEL, PhoneLoginActivity.this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Case 2 only logs. The three auth codes come from LoginActivity's constants, and only the
        // error case shows anything to the user.
        switch (msg.what) {
            case 2:
                System.out.println("-------logining--------");
                break;
            case LoginActivity.MSG_AUTH_COMPLETE:
                System.out.println("--------MSG_AUTH_COMPLETE-------");
                break;
            case LoginActivity.MSG_AUTH_ERROR:
                ToastHelper.showCustomToast(this, getString(R.string.WechatClientNotExistException));
                System.out.println("-------MSG_AUTH_ERROR--------");
                break;
            case LoginActivity.MSG_AUTH_CANCEL:
                System.out.println("-------MSG_AUTH_CANCEL--------");
                break;

        }
        // Returning false marks the message as not fully handled by this callback.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Code 110011 is posted by VerifyCodeActivity after a code is verified, with the phone
        // number as data. It starts the same login call with a null password.
        if (event.getCode() == 110011) {
            loginWithPassword(this, (String) event.getData(), null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK. The existing task,
        // this screen included, is cleared, so Back from MainActivity cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    private void loginWithPassword(Context context, String phone, String passWord) {
        LoadingDialog.showLoading(this, R.style.CustomDialog, "正在登陆，请稍后");
        String deviceInfo = "Android-" + LoginActivity.getDeviceBrand() + "-" + LoginActivity.getDeviceModel() + "-" +
                LoginActivity.getSystemVersion() + "-" + LoginActivity.getAppVersionName(this);
        Observable<BaseEntity<AuthenticateInfo>> observable = RetrofitFactory.getApiService().loginByPassword(phone, passWord);
        BaseObserver baseObserver = new BaseObserver<AuthenticateInfo>(context) {
            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("PhoneLoginActivity", "onHandleError code = " + code);
                // 1009 gets the not-registered message; every other error code gets the same
                // wrong-name-or-password message.
                if (code == 1009) {//手机号未注册
                    ToastHelper.showMidToast(PhoneLoginActivity.this, getString(R.string.user_is_not_exist));
                } else {
                    ToastHelper.showMidToast(PhoneLoginActivity.this, getString(R.string.user_name_or_pass_error));

                }

            }

            @Override
            protected void handleResult(AuthenticateInfo userInfo) {
                Log.d("PhoneLoginActivity", "onHandleSuccess userInfo = " + userInfo);
                RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(PhoneLoginActivity.this);
                UserEntity userEntity = new UserEntity();
                // Here phone is this method's parameter, which hides the field of the same name.
                // On the event path it is the verified number.
                userEntity.setName(phone);
                userEntity.setSchoolId(String.valueOf(userInfo.getSchoolId()));
                userEntity.setExpireTime(String.valueOf(userInfo.getExpireTime()));
                userEntity.setAccessToken(userInfo.getAccessToken());
                userEntity.setNickName(userInfo.getNickName());
                userEntity.setRefreshToken(userInfo.getRefreshToken());
                userEntity.setUid(String.valueOf(userInfo.getUId()));
                if(!("".equals((userInfo.getHeadimg()))) && userInfo.getHeadimg()!=null){
                    String url = userInfo.getHeadimg();
                    userEntity.setPortraitUrl(PORTRAIT_URL+url.substring(url.lastIndexOf("/")+1));
                }
                db.userDao().clearTable();
                db.userDao().insert(userEntity);
                goToMain();

            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
    }
}
