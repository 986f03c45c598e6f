/*
 * Home screen that swaps two tab fragments, a course list and a personal page, into the R.id.tb
 * container, plus a new-course button that works only while the smart pen is connected. onCreate
 * asks for storage and phone permissions and shows the course tab first. It then sends the user to
 * PhoneLoginActivity and finishes when the Room user table is empty. With a stored user it sets up
 * the pen cache, loads the FFmpeg binary and, 5000 ms later, refreshes the access token, saving
 * any token the server hands back into the first stored user row.
 */
package com.zenvavia.aiwriter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.room.dao.UserDao;
import com.zenvavia.aiwriter.user.PhoneLoginActivity;
import com.zenvavia.aiwriter.user.bitmap.PermissionHelper;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.constants.PenConnectState;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class MainActivity extends BaseToolbarActivity implements View.OnClickListener {

	/**
	 * Tab containers; clicks on them and on newNoteButton all go to onClick, which switches on the
	 * view id.
	 */
	View weikeTab;
	View myCenterTab;

	/**
	 * Icon and label pairs recoloured on every tab switch: the selected tab gets its *_click
	 * drawable and color_153c96, the other its normal drawable and color_5c5c5c.
	 */
	ImageView weikeIcon;
	TextView weikeName;
	ImageView myCenterIcon;
	TextView myCenterName;

	ImageView newNoteButton;

	// 我的微课列表类
	private WeikeListFragment weikeFragment;

	// 我的类
	private MyInfoFragment myCenterFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity);
		super.onCreate(savedInstanceState);

		// Permissions are requested before the login check, so the prompts appear even when the
		// activity then redirects to login and finishes.
		requestPermissions();

		weikeTab = findViewById(R.id.weike);
		weikeTab.setOnClickListener(this);
		myCenterTab = findViewById(R.id.my_cener);
		myCenterTab.setOnClickListener(this);

		weikeIcon = (ImageView) findViewById(R.id.weike_icon);
		weikeName = (TextView) findViewById(R.id.weike_name);
		myCenterIcon = (ImageView) findViewById(R.id.my_cener_icon);
		myCenterName = (TextView) findViewById(R.id.my_cener_name);

		newNoteButton = findViewById(R.id.newNote);
		newNoteButton.setOnClickListener(this);
		// 默认先启动微课
		selectWeikeTab();

		// This check runs after the course tab has already been committed; the return keeps the
		// pen cache, FFmpeg and token refresh from starting without a stored user.
		if (!hasLocalUser()) {
			Intent intent = new Intent(this, PhoneLoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// The pen cache of the signed-in user, as the note list sets it up: a dot written after
		// connecting from here opens a note.
		PenCacheManager.getInstance().init(this, UserStore.INSTANCE.getUid());
		initFFmpeg();
		loadPlaceholder();

		// The Handler is created on the main thread, so refreshAccessToken runs there once, 5000
		// ms after onCreate.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshAccessToken();
			}
		}, 5000);
	}

	/**
	 * Runs a Room query on the calling thread; a null list and an empty list both mean no
	 * signed-in user, and any row means one.
	 */
	private boolean hasLocalUser() {
		List<UserEntity> users = RoomAiWriterDatabase.getInstance(this).userDao().getAll();
		if (users != null && users.size() > 0) {
			return true;
		}
		return false;
	}

	/***
	 * 权限获取 获取读写权限和拨打电话权限
	 */
	private void requestPermissions() {
		//当访问被允许时执行的逻辑
		Action ignoredAction = new Action() {
			// Granting needs no follow-up, so the granted action does nothing.
			@Override
			public void onAction(Object o) {

			}
		};

		//当访问被拒绝时的逻辑
		Action deniedAction = new Action() {
			@Override
			public void onAction(Object o) {
				// The storage and phone requests are both given this action as their denial
				// handler.
				ToastHelper.showCustomToast(MainActivity.this, "没有权限,无法使用");
			}
		};

		// 读写权限获取
		PermissionHelper.requestStoragePermission(MainActivity.this, ignoredAction, deniedAction);
		// 拨打电话权限获取
		PermissionHelper.requestPhonePermission(MainActivity.this, ignoredAction, deniedAction);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The calls on transaction at the end of this method run for every id, including
		// newNote and unmatched ids.
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();// 管理页面片段
		switch (id) {
			case R.id.weike:// 微课 tab
				// Built once and then the same instance is reused on later switches to this tab.
				if (weikeFragment == null) {
					weikeFragment = WeikeListFragment.newInstance("首页");
				}
				transaction.replace(R.id.tb, weikeFragment);
				weikeIcon.setImageResource(R.drawable.weike_camera_click);
				weikeName.setTextColor(getResources().getColor(R.color.color_153c96));
				myCenterIcon.setImageResource(R.drawable.weike_personal_normal);
				myCenterName.setTextColor(getResources().getColor(R.color.color_5c5c5c));
				break;
			case R.id.my_cener:// 我的
				// Same lazy creation and reuse for the personal page.
				if (myCenterFragment == null) {
					myCenterFragment = MyInfoFragment.newInstance("首页");
				}
				transaction.replace(R.id.tb, myCenterFragment);
				weikeIcon.setImageResource(R.drawable.weike_camera);
				weikeName.setTextColor(getResources().getColor(R.color.color_5c5c5c));
				myCenterIcon.setImageResource(R.drawable.weike_personal_click);
				myCenterName.setTextColor(getResources().getColor(R.color.color_153c96));
				break;
			case R.id.newNote:
				// Only the CONNECTED state opens NewWeikeActivity; any other pen state just shows
				// a toast asking to connect the pen first.
				if (PenConnectState.CONNECTED != PenManager.Companion.getInstance().getConnectState()) {
					ToastHelper.showMidToast(this, "请先连接智能笔");
				} else {
					openNewWeike();
				}
				break;
			default:
				break;
		}
		transaction.commit();
	}

	//新建课件
	private void openNewWeike() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, NewWeikeActivity.class);
		startActivity(intent);
	}

	// 选中微课tab
	private void selectWeikeTab() {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Always a new instance, replacing any earlier one; onClick then reuses this one because
		// the field is no longer null.
		weikeFragment = WeikeListFragment.newInstance("首页");
		transaction.replace(R.id.tb, weikeFragment);
		transaction.commit();

		weikeIcon.setImageResource(R.drawable.weike_camera_click);
		weikeName.setTextColor(getResources().getColor(R.color.color_153c96));
		myCenterIcon.setImageResource(R.drawable.weike_personal_normal);
		myCenterName.setTextColor(getResources().getColor(R.color.color_5c5c5c));
	}


	/**
	 * The load outcome is only logged, and an unsupported device is caught and logged too, so
	 * onCreate carries on either way.
	 */
	private void initFFmpeg() {
		FFmpeg ffmpeg = FFmpeg.getInstance(this);
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onStart() {
					Log.i("MainActivity", "FFmpeg onStart");
				}

				@Override
				public void onFailure() {
					Log.i("MainActivity", "FFmpeg onFailure");
				}

				@Override
				public void onSuccess() {
					Log.i("MainActivity", "FFmpeg onSuccess");
				}

				@Override
				public void onFinish() {
					Log.i("MainActivity", "FFmpeg onFinish");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			// Handle if FFmpeg is not supported by device
			Log.e("MainActivity", "FFmpeg FFmpegNotSupportedException e = " + e.toString());
		}
	}

	// 刷新 accessToken，并保存到本地用户
	private void refreshAccessToken() {
		// Sends the stored token and uid; handleResult only logs, and a token is saved only
		// through handleAccessToken.
		io.reactivex.Observable<BaseEntity<BaseBean>> resultObservable = RetrofitFactory.getApiService().refreshToken(UserStore.INSTANCE.getAccessToken(), UserStore.INSTANCE.getUid());
		BaseObserver baseObserver = new BaseObserver<BaseBean>(this) {

			@Override
			protected void handleResult(BaseBean resultMessage) {
				Log.d("MainActivity", "refreshToken onHandleSuccess BaseBean = " + resultMessage);
			}

			@Override
			protected void handleErrorCode(int code) {
				super.handleErrorCode(code);
				Log.d("MainActivity", "refreshToken onHandleError code = " + code);
			}

			@Override
			public void handleAccessToken(String accessToken) {
				// The base handling runs first, then the new token is written to the database.
				super.handleAccessToken(accessToken);
				Log.d("MainActivity", "refreshToken onHandleSuccessAccessToken");
				UserDao userDao = RoomAiWriterDatabase.getInstance(MainActivity.this).userDao();
				List<UserEntity> userEntities = userDao.getAll();
				if (userEntities != null && userEntities.size() > 0) {
					// Only the first row is updated; a null token leaves it unchanged, and an
					// empty table skips the update entirely.
					UserEntity userEntity = userEntities.get(0);
					if (accessToken != null) {
						userEntity.setAccessToken(accessToken);
						userDao.update(userEntity);
					}
				}
			}
		};
		resultObservable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
	}

	private void loadPlaceholder() {
	}
}
