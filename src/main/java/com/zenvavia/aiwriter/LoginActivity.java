/*
 * Login screen offering phone and WeChat sign-in. The phone button opens PhoneInputActivity, but
 * only after a 1.5-second timer started in onCreate has fired. An earlier tap shows a loading
 * dialog instead, and the timer opens the screen when it fires. WeChat login runs through ShareSDK
 * Platform callbacks, which relay status to handleMessage via UIHandler. A user-info result, or a
 * MessageEvent carrying a token, calls loginWithServer. On success that replaces the stored user,
 * clears the task into NoteListActivity and fetches note labels.
 */
package com.zenvavia.aiwriter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.zenvavia.aiwriter.activity.NoteListActivity;
import com.zenvavia.aiwriter.api.ApiManager;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.AuthenticateInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.PhoneInputActivity;
import com.zenvavia.aiwriter.user.logic.NoteLabelLogic;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.LoadingDialog;
import com.mob.tools.utils.UIHandler;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity implements Handler.Callback, PlatformActionListener {

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Registered before anything else so onMessageEvent can receive. onDestroy unregisters so the
    // bus stops holding this activity.
    EventBus.getDefault().register(this);
    super.onCreate(savedInstanceState);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // 透明状态栏
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // On N and later the decor view's own status bar tint is overwritten by reflection. A
        // lookup or access failure is only printed, and the screen keeps the default tint.
        try {
          Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
          Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
          field.setAccessible(true);
          field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        } catch (NoSuchFieldException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }

    setContentView(R.layout.login_main);
    Timer timer = new Timer();

    // The task runs once, after 1500 ms, on the Timer's thread. Tap at 0.5 s: the dialog shows and
    // pending is set, and at 1.5 s this task closes the dialog and opens phone input. Tap at 2 s:
    // timerExpired is already true, so the click handler opens it directly.
    timer.schedule(new TimerTask() {
      @Override public void run() {
        timerExpired = true;
        if (phoneLoginPending) {
          LoadingDialog.dismissLoading();
          Intent intent = new Intent(LoginActivity.this, PhoneInputActivity.class);
          startActivity(intent);
        }
      }
    }, 1500);

    // register callback
    phoneLoginButton = (Button) findViewById(R.id.btn_login_tel);
    phoneLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (timerExpired) {
          phoneLoginPending = true;
          Intent intent = new Intent(LoginActivity.this, PhoneInputActivity.class);
          startActivity(intent);
        } else {
          phoneLoginPending = true;
          LoadingDialog.showLoading(LoginActivity.this, 0, "");
        }
      }
    });

    wechatLoginButton = (Button) findViewById(R.id.btn_login_wechat);
    wechatLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A new Wechat platform object is made per tap, and its listener is attached in
        // startWechatLogin.
        Wechat wechat = new Wechat();
        startWechatLogin(wechat);
      }
    });
  }

  /**
   * Events with code 110011 must carry a String in data, or the cast throws ClassCastException.
   * openId is sent as null on this path; the WeChat path sends the openid instead.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(MessageEvent event) {
    if (event.getCode() == 110011) {
      loginWithServer(this, (String) event.getData(), null);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void startWechatLogin(Platform platform) {
    // The listener is set before showUser so its result reaches onComplete, onError or onCancel
    // here.
    platform.setPlatformActionListener(this);
    platform.SSOSetting(true);  //设置为SSO方式授权
    // The user-info request comes back as ACTION_USER_INFOR, the one action onComplete acts on.
    platform.showUser(null);
    System.out.println("zhangsan-------------登录1");
    LoadingDialog.showLoading(LoginActivity.this, R.style.CustomDialog, "正在登录，请稍后");
  }

  @Override public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    Logger.error("LoginActivity", "onComplete");
    // Only action code 8 posts MSG_AUTH_COMPLETE and logs in with the openid; every other code
    // only logs.
    if (action == Platform.ACTION_USER_INFOR) {
      // Queues MSG_AUTH_COMPLETE for this activity's handleMessage. That only logs, and the server
      // login starts on the next line.
      UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
      // WeChat path: the openid from the result map is sent and the token is null, the reverse of
      // onMessageEvent.
      loginWithServer(this, null, (String) res.get("openid"));
    }
    System.out.println(res);
    System.out.println("------nickname ---------" + res.get("nickname"));
    System.out.println("------unionid ---------" + res.get("unionid"));
    System.out.println("------openid ---------" + res.get("openid"));
    System.out.println("------headimgurl ---------" + res.get("headimgurl"));
  }

  @Override public void onError(Platform platform, int action, Throwable throwable) {
    // The loading dialog closes on every error. Only a missing WeChat client posts MSG_AUTH_ERROR
    // and its toast; other errors are only printed.
    LoadingDialog.dismissLoading();
    if (throwable instanceof WechatClientNotExistException) {
      UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
    }

    throwable.printStackTrace();
  }

  @Override public void onCancel(Platform platform, int action) {
    LoadingDialog.dismissLoading();
    if (action == Platform.ACTION_USER_INFOR) {
      UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
    }
  }

  /**
   * what-codes passed to UIHandler.sendEmptyMessage and matched in handleMessage; case 2 there has
   * no constant and only logs.
   */
  public static final int MSG_AUTH_COMPLETE = 5;
  public static final int MSG_AUTH_ERROR = 4;
  public static final int MSG_AUTH_CANCEL = 3;

  @Override public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_AUTH_COMPLETE: {
        System.out.println("--------MSG_AUTH_COMPLETE-------");
        break;
      }
      case MSG_AUTH_ERROR: {
        // The toast only appears for a missing WeChat client, the single case onError posts
        // MSG_AUTH_ERROR for.
        ToastHelper.showCustomToast(this,
            getString(R.string.WechatClientNotExistException));
        System.out.println("-------MSG_AUTH_ERROR--------");
        break;
      }
      case MSG_AUTH_CANCEL: {
        System.out.println("-------MSG_AUTH_CANCEL--------");
        break;
      }
      case 2: {
        System.out.println("-------logining--------");
        break;
      }
    }

    // Returning false marks the message unhandled, so the Handler's own handleMessage may still
    // run.
    return false;
  }
  Button phoneLoginButton, wechatLoginButton;
  /**
   * Both flags are written on the main thread by the click handler and on the Timer thread by the
   * scheduled task.
   */
  private Boolean phoneLoginPending = false;
  private Boolean timerExpired = false;

  private void openNoteList() {
    Intent intent = new Intent(LoginActivity.this, NoteListActivity.class);
    // CLEAR_TASK only takes effect together with NEW_TASK. Combined, they end the login task so
    // Back from the note list does not return here.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void loginWithServer(Context context, String token, String openId) {
    System.out.println("zhangsan-------------登录2");
    LoadingDialog.showLoading(LoginActivity.this, R.style.CustomDialog, "正在登录，请稍后");
    String deviceId = "111";
    // Joins device details with dashes; brand B, model M, release 9 and app version 1.2 give
    // Android-B-M-9-1.2.
    String phoneModel = "Android-" +
        getDeviceBrand() +
        "-" +
        getDeviceModel() +
        "-" +
        getSystemVersion() +
        "-" +
        getAppVersionName(this);
    Observable<BaseEntity<AuthenticateInfo>> loginObservable =
        ApiManager.getInstance().login(deviceId, token, openId, phoneModel);
    // BaseObserver subclass: handleErrorCode keeps the base handling and adds a log, and
    // handleResult runs only for a successful login.
    BaseObserver<AuthenticateInfo> baseObserver = new BaseObserver<AuthenticateInfo>(context) {
      @Override protected void handleErrorCode(int code) {
        super.handleErrorCode(code);
        Log.d("LoginActivity", "onHandleError code = " + code);
      }

      @Override protected void handleResult(AuthenticateInfo authenticateInfo) {

        Log.d("LoginActivity", "onHandleSuccess userInfo = " + authenticateInfo);

        RoomAiWriterDatabase roomAiWriterDatabase =
            RoomAiWriterDatabase.getInstance(LoginActivity.this);
        UserEntity userEntity = new UserEntity();
        userEntity.setName(String.valueOf(authenticateInfo.getName()));
        userEntity.setSchoolId(String.valueOf(authenticateInfo.getSchoolId()));
        userEntity.setExpireTime(String.valueOf(authenticateInfo.getExpireTime()));
        userEntity.setAccessToken(authenticateInfo.getAccessToken());
        userEntity.setNickName(authenticateInfo.getNickName());
        userEntity.setRefreshToken(authenticateInfo.getRefreshToken());
        userEntity.setUid(String.valueOf(authenticateInfo.getUId()));
        // The table is cleared before the insert so it holds only the user just signed in.
        roomAiWriterDatabase.userDao().clearTable();
        roomAiWriterDatabase.userDao().insert(userEntity);
        // The note list is opened before labels are fetched, and the fetch uses this activity as
        // context.
        openNoteList();
        NoteLabelLogic.fetchNoteLabels(LoginActivity.this,null);
      }
    };
    // compose applies the shared schedulers, and subscribing is what starts the login request.
    loginObservable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
  }
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
    /**
     * Throws NullPointerException when getPackageInfo returns null after a lookup failure.
     */
    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any exception, such as an unknown package name, is printed and turned into a null
            // return.
            return packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
