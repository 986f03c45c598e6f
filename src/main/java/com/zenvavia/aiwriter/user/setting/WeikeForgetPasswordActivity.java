/*
 * Resets a forgotten password by proving control of the phone number with an SMS code. The send
 * button validates the number and asks the server whether it is registered; only a registered
 * number gets a code through SMSSDK. The finish button checks the code and both password fields,
 * stores the new password in newPassword and submits the code. When eventHandler reports the code
 * as correct, it calls resetPassword with the phoneNumber and newPassword fields; resetPassword
 * posts them to updatePassword and closes the screen on success. Both fields are filled by earlier
 * taps and read later from the asynchronous SMS callback.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.LoginActivity;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.model.jbean.StatusBean;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.PhoneLoginActivity;
import com.zenvavia.aiwriter.user.bitmap.PhoneNumberValidator;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.LoadingDialog;
import com.zenvavia.aiwriter.widget.CommDialog.Builder;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class WeikeForgetPasswordActivity
		extends BaseToolbarActivity {

	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.weike_forgetpassword);
		super.onCreate(savedInstanceState);
		toolbar = findViewById(R.id.toolbar);
		// The toolbar is optional in the layout; when present, its navigation icon behaves like
		// the back key.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle("");
			toolbar.setNavigationIcon(R.drawable.toolbar_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		phoneEdit = findViewById(R.id.edit_telphone);
		sendCodeButton = findViewById(R.id.button_yanzhengma);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validatePhone fills phoneNumber; a rejected number stops here after its toast.
				if (!validatePhone()) {
					android.util.Log.d("WeikeForgetPassword", "smsdebug------------------------------------111");
					return;
				}
				HashMap<String, String> map = new HashMap<>();
				map.put("name", phoneNumber);
				Observable<BaseEntity<StatusBean>> observable = RetrofitFactory.getApiService().checkPhoneRegistered(map);
				BaseObserver<StatusBean> observer = new BaseObserver<StatusBean>(WeikeForgetPasswordActivity.this) {
					@Override
					protected void handleErrorCode(int code) {
						super.handleErrorCode(code);
						Log.d("WeikeForgetPassword", "onHandleError code = " + code);
					}

					@Override
					protected void handleResult(StatusBean statusBean) {
						Log.d("WeikeForgetPassword", "onHandleSuccess userInfo = " + statusBean);
						// The opposite test from the change-phone screen: status 1200 means the
						// number is not registered. In that case no code is sent, and "是" opens
						// PhoneLoginActivity and closes this screen. Any other status goes on to
						// the SMS request.
						if(Integer.parseInt(statusBean.getStatus())==1200){
							Builder builder = new Builder();
							builder.setMessage("手机号未注册，是否前往注册？")
									.setLeftButton("否", null)
									.setRightButton("是", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent=new Intent(WeikeForgetPasswordActivity.this,PhoneLoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
							builder.create().showDialog(getSupportFragmentManager());
						}else{
							requestVerificationCode(phoneNumber);
						}
					}
				};
				observable.compose(RxSchedulers.<BaseEntity<StatusBean>>applySchedulers()).subscribe(observer);
			}
		});
		finishButton = findViewById(R.id.finish_button);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are read at tap time and checked in order: code, password, confirmation,
				// then equality. Each failure shows one toast and stops. Both passwords are
				// trimmed before comparing, so "abc " and "abc" match.
				codeEdit = findViewById(R.id.edit_yanzhengma);
				newPasswordEdit = findViewById(R.id.edit_password);
				confirmPasswordEdit = findViewById(R.id.confirm_password);
				String code = codeEdit.getText().toString().trim();
				// Kept in a field because resetPassword runs later from eventHandler, which can't
				// see this click's locals.
				newPassword = newPasswordEdit.getText().toString().trim();
				String confirmPassword = confirmPasswordEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastHelper.showCustomToast(WeikeForgetPasswordActivity.this, "请输入验证码");
					return;
				}
				if (TextUtils.isEmpty(newPassword)) {
					ToastHelper.showCustomToast(WeikeForgetPasswordActivity.this, "请输入密码");
					return;
				}if (TextUtils.isEmpty(confirmPassword)) {
					ToastHelper.showCustomToast(WeikeForgetPasswordActivity.this, "请再一次输入密码");
					return;
				}
				if(!confirmPassword.equals(newPassword)){
					ToastHelper.showCustomToast(WeikeForgetPasswordActivity.this, "两次输入的密码不一致，请重新输入");
					return;
				}
				// The code is checked against the number stored by the last send. The reset itself
				// waits for the SMSSDK result in eventHandler.
				SMSSDK.submitVerificationCode("86", phoneNumber, code);
			}
		});
		logFirstUser();
		// Paired with unregisterEventHandler in onDestroy, so callbacks stop once the activity is
		// destroyed.
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	/**
	 * Queries the user table on the calling thread and only logs the first row. A null or empty
	 * result does nothing.
	 */
	private void logFirstUser() {
		RoomAiWriterDatabase database = RoomAiWriterDatabase.getInstance(this);
		List<UserEntity> userEntities = database.userDao().getAll();
		if (userEntities != null && userEntities.size() > 0) {
			UserEntity userEntity = userEntities.get(0);
			Log.d("WeikeForgetPassword", "user = " + userEntity);
		}
	}

	String phoneNumber;
	String newPassword;
	EditText phoneEdit;
	EditText codeEdit;
	EditText newPasswordEdit;
	EditText confirmPasswordEdit;
	Button sendCodeButton;
	Button finishButton;
	/**
	 * A correct code resets the password and a sent code starts the countdown; failures post
	 * toasts through runOnUiThread. resetPassword is called straight from the callback, not
	 * posted.
	 */
	EventHandler eventHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			Log.d("huhu", "smsdebug--------------------------------------"+"event=== " + event + "   result===" + result + "      data===" + data);
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// Both arguments are read from the fields when the callback fires, so they
					// hold the values from the most recent send and finish taps.
					resetPassword(phoneNumber, newPassword);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startCountDown();
						}
					});
				}
			} else {

				((Throwable) data).printStackTrace();
				// A failed send restores the resend label and re-enables the button for a retry. A
				// failed check keeps the password fields filled, so only the code needs retyping.
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendCodeButton.setText(R.string.resend);
							sendCodeButton.setEnabled(true);
							ToastHelper.showCustomToast(WeikeForgetPasswordActivity.this, "发送验证码失败，请稍后再试！");
						}
					});
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showCustomToast(WeikeForgetPasswordActivity.this, "验证码错误，请重新输入！");
						}
					});
				}
			}
		}
	};

	private void requestVerificationCode(String phoneNumber) {
		android.util.Log.d("WeikeForgetPassword", "smsdebug------------------------------------222");
		SMSSDK.getVerificationCode("86", phoneNumber);
	}

	/**
	 * Unlike the change-phone screen, the text is trimmed. The five listed numbers return true
	 * before the empty and format checks, whatever the validator returned for them. Any other
	 * number must be non-empty and pass PhoneNumberValidator.
	 */
	private boolean validatePhone() {
		phoneNumber = phoneEdit.getText().toString().trim();
		boolean isValid = PhoneNumberValidator.isValidPhone(phoneNumber);
		if (phoneNumber.equals("12312341231")
				|| phoneNumber.equals("12312341232")
				|| phoneNumber.equals("12312341233")
				|| phoneNumber.equals("12312341234")
				|| phoneNumber.equals("13000000000")
				) {
			return true;
		} else if (TextUtils.isEmpty(phoneNumber)) {
			ToastHelper.showCustomToast(this, "联系电话不能为空");
			return false;
		} else if (!isValid) {
			ToastHelper.showCustomToast(this, getString(R.string.phone_formate_error));
			return false;
		} else {
			return true;
		}
	}

	private void startCountDown() {
		sendCodeButton.setEnabled(false);
		// 60-second countdown with one-second ticks. With 30 999 ms left, the label shows the
		// resend text followed by "(30s)". onFinish re-enables the button.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String resend = getString(R.string.resend);
				sendCodeButton.setText(resend + "(" + millisUntilFinished / 1000 + "s)");
			}

			@Override
			public void onFinish() {
				sendCodeButton.setText(R.string.resend);
				sendCodeButton.setEnabled(true);
			}
		};
		countDownTimer.start();
	}

	private CountDownTimer countDownTimer;

	/**
	 * Shows a loading dialog, then posts the number and password to updatePassword. The request
	 * reads this.phoneNumber, the same field the caller passes in as the parameter.
	 */
	private void resetPassword(String phoneNumber, String password) {
		LoadingDialog.showLoading(WeikeForgetPasswordActivity.this, R.style.CustomDialog, "处理中，请稍后");
		String device = "Android-" + LoginActivity.getDeviceBrand()
				+ "-" + LoginActivity.getDeviceModel()
				+ "-" + LoginActivity.getSystemVersion()
				+ "-" +  LoginActivity.getAppVersionName(WeikeForgetPasswordActivity.this);
		Observable<BaseEntity<BaseBean>> observable = RetrofitFactory.getApiService().updatePassword(this.phoneNumber, password);
		BaseObserver<BaseBean> observer = new BaseObserver<BaseBean>(this) {
			@Override
			protected void handleErrorCode(int code) {
				super.handleErrorCode(code);
				Log.d("WeikeForgetPassword", "onHandleError code = " + code);
				// Every error code gets the same user_name_or_pass_error toast after the base
				// handling.
				ToastHelper.showMidToast(WeikeForgetPasswordActivity.this, getString(R.string.user_name_or_pass_error));
			}

			@Override
			protected void handleResult(BaseBean baseBean) {
				Log.d("WeikeForgetPassword", "onHandleSuccess userInfo = " + baseBean);
				ToastHelper.showMidToast(WeikeForgetPasswordActivity.this, "密码修改成功！");
				// On success this screen closes and control returns to whatever opened it.
				finish();
			}
		};
		observable.compose(RxSchedulers.<BaseEntity<BaseBean>>applySchedulers()).subscribe(observer);
	}
}
