/*
 * Moves a signed-in account to a new phone number in three steps. First, the send button validates
 * the number and asks the server whether it is already registered. Second, a free number gets an
 * SMS code through SMSSDK, and the finish button submits the typed code. Third, the shared
 * eventHandler receives both SMS results; a confirmed code triggers changePhone, which posts the
 * number to the server, wipes the local user and note tables and restarts at the phone login
 * screen. The phoneNumber field carries the validated number from the send step to both later
 * steps.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.model.jbean.StatusBean;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.user.PhoneLoginActivity;
import com.zenvavia.aiwriter.user.bitmap.PhoneNumberValidator;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.CommDialog.Builder;

import io.reactivex.Observable;

import java.util.HashMap;

public class WeikeChangePhoneStepTwoActivity
		extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.weike_changephone_two);
		super.onCreate(savedInstanceState);
		sendCodeButton = findViewById(R.id.button_yanzhengma);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validatePhone also stores the field text in phoneNumber, so it must succeed
				// before the SMS steps, which read that field.
				if (!validatePhone()) {
					return;
				}
				HashMap<String, String> map = new HashMap<>();
				map.put("name", phoneNumber);
				Observable<BaseEntity<StatusBean>> observable = RetrofitFactory.getApiService().checkPhoneRegistered(map);
				BaseObserver<StatusBean> observer = new BaseObserver<StatusBean>(WeikeChangePhoneStepTwoActivity.this) {
					@Override
					protected void handleErrorCode(int code) {
						super.handleErrorCode(code);
						Log.d("WeikeChangePhoneStepTwo", "onHandleError code = " + code);
					}

					@Override
					protected void handleResult(StatusBean statusBean) {
						Log.d("WeikeChangePhoneStepTwo", "onHandleSuccess userInfo = " + statusBean);
						// Any status other than 1200 counts as an already registered number.
						// Choosing "是" opens PhoneLoginActivity and closes this screen; choosing
						// "否" leaves the user here with no code sent.
						if(Integer.parseInt(statusBean.getStatus())!=1200){
							Builder builder = new Builder();
							builder.setMessage("手机号已注册，是否前往登录？")
									.setLeftButton("否", null)
									.setRightButton("是", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent=new Intent(WeikeChangePhoneStepTwoActivity.this,PhoneLoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
							builder.create().showDialog(getSupportFragmentManager());
						}else{
							// Only this branch sends an SMS. The countdown starts later, when
							// eventHandler reports the code as sent.
							requestVerificationCode(phoneNumber);
						}

					}
				};
				observable.compose(RxSchedulers.<BaseEntity<StatusBean>>applySchedulers()).subscribe(observer);
			}
		});
		phoneEdit = findViewById(R.id.edit_telphone);
		finishButton = findViewById(R.id.finish_button);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty trimmed code is rejected here; whether the code is correct is left
				// to SMSSDK.
				codeEdit = findViewById(R.id.edit_yanzhengma);
				String code = codeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastHelper.showMidToast(WeikeChangePhoneStepTwoActivity.this, getString(R.string.please_enter_code));
					return;
				}
				// Uses the phoneNumber kept from the last successful send, not the current field
				// text, so editing the number afterwards does not change which number is verified.
				// Before any send the field is still null. The result arrives later in
				// eventHandler.
				SMSSDK.submitVerificationCode("86", phoneNumber, code);
			}
		});
		// Paired with the unregister call in onDestroy, so SMSSDK stops calling this activity once
		// it is destroyed.
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	String phoneNumber;
	EditText phoneEdit;
	EditText codeEdit;
	Button sendCodeButton;
	Button finishButton;
	/**
	 * Dispatches on SMSSDK event type and result. UI changes are posted with runOnUiThread, while
	 * changePhone is called directly and leaves thread switching to its RxSchedulers chain.
	 */
	EventHandler eventHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			Log.d("huhu", "event=== " + event + "   result===" + result + "      data===" + data);
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					changePhone();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The button stays disabled for the whole countdown, so a second code
							// can't be requested until it ends.
							startCountDown();
						}
					});
				}
			} else {
				((Throwable) data).printStackTrace();
				// On failure data is cast to Throwable. A failed send re-enables the button with
				// the resend label for an immediate retry; a failed check only shows a toast and
				// keeps the typed code.
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendCodeButton.setText(R.string.resend);
							sendCodeButton.setEnabled(true);
							ToastHelper.showMidToast(WeikeChangePhoneStepTwoActivity.this, "发送验证码失败，请稍后再试！");
						}
					});
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showMidToast(WeikeChangePhoneStepTwoActivity.this, "验证码错误，请重新输入！");
						}
					});
				}
			}
		}
	};

	/**
	 * Checks run in order: empty text first, then the PhoneNumberValidator format. The text is not
	 * trimmed, so surrounding spaces reach the validator unchanged. Example: "" shows the
	 * change_phone_null toast and returns false.
	 */
	private boolean validatePhone() {
		phoneNumber = phoneEdit.getText().toString();
		boolean isValid = PhoneNumberValidator.isValidPhone(phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastHelper.showMidToast(this, getString(R.string.change_phone_null));
			return false;
		} else if (!isValid) {
			ToastHelper.showMidToast(this, getString(R.string.phone_formate_error));
			return false;
		} else {
			if (phoneNumber.equals("12312341231")
					|| phoneNumber.equals("12312341232")
					|| phoneNumber.equals("12312341233")
					|| phoneNumber.equals("12312341234")
					|| phoneNumber.equals("13000000000")
					) {
				return true;
			}
		}
		return true;
	}

	private void requestVerificationCode(String phoneNumber) {
		SMSSDK.getVerificationCode("86", phoneNumber);
	}

	private void startCountDown() {
		sendCodeButton.setEnabled(false);
		// Counts down 60 000 ms in 1 000 ms ticks. Integer division truncates, so a tick with 59
		// 400 ms left shows the resend text followed by "(59s)". onFinish restores the plain label
		// and re-enables the button.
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

	private void changePhone() {
		String token = UserStore.INSTANCE.getAccessToken();
		// Integer.parseInt throws NumberFormatException if the stored uid is null or not numeric,
		// before any request is made.
		Integer uid = Integer.parseInt(UserStore.INSTANCE.getUid());
		Observable<BaseEntity<BaseBean>> observable = RetrofitFactory.getApiService().updatePhone(token, uid, phoneNumber);
		BaseObserver<BaseBean> observer = new BaseObserver<BaseBean>(WeikeChangePhoneStepTwoActivity.this) {
			@Override
			protected void handleErrorCode(int code) {
				super.handleErrorCode(code);
				Log.d("WeikeChangePhoneStepTwo", "onHandleError code = " + code);
				// A failed update leaves the local tables and the current screen untouched.
				ToastHelper.showMidToast(WeikeChangePhoneStepTwoActivity.this, getString(R.string.change_phone_fail));
			}

			@Override
			protected void handleResult(BaseBean baseBean) {
				Log.d("WeikeChangePhoneStepTwo", "onHandleSuccess baseBean = " + baseBean);
				ToastHelper.showMidToast(WeikeChangePhoneStepTwoActivity.this, getString(R.string.change_phone_success));
				// After the number changes, the cached user row and all notes are deleted, so the
				// next login starts from empty local tables.
				RoomAiWriterDatabase database = RoomAiWriterDatabase.getInstance(WeikeChangePhoneStepTwoActivity.this);
				database.userDao().clearTable();
				database.noteDao().deleteAll();
				Intent intent = new Intent(WeikeChangePhoneStepTwoActivity.this, PhoneLoginActivity.class);
				// CLEAR_TASK with NEW_TASK removes every activity in the current task, this one
				// included, leaving the login screen as the only one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		observable.compose(RxSchedulers.<BaseEntity<BaseBean>>applySchedulers()).subscribe(observer);
	}

}
