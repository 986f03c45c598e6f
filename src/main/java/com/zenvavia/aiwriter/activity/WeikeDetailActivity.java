/*
 * Shows one course, read from Room by the "class_id" intent extra, and finishes at once when no
 * such course exists. It autoplays the course video in a JzvdStd player and fills in name, date,
 * grade and subject. It wires three actions: a system share sheet with text naming the course and
 * a link carrying its class id and the first stored user's school id, a confirmed server delete
 * that posts a MessageEvent on EventBus and closes the screen, and a share-to-center toggle driven
 * by weike's share value, "0" or "1". Below it one other course from getWeikes("1") is offered;
 * tapping it opens a new detail screen and closes this one.
 */
package com.zenvavia.aiwriter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.MessageEvent;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.api.microclass.MicroClassApi;
import com.zenvavia.aiwriter.model.MicroClassGetAppInfo;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.pen.dialog.SubmittingDialog;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.util.TimeFormat;
import com.zenvavia.aiwriter.widget.CommDialog;
import com.bumptech.glide.Glide;

import java.util.List;

public class WeikeDetailActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * Loaded in onCreate, whose early return keeps the binding methods from running without it.
	 * The toggle's setShare calls change only this object; no dao update is made here.
	 */
	WeikeEntity weike;
	ImageView otherVideoImage;
	JzvdStd videoPlayer;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.weike_detail);
		super.onCreate(savedInstanceState);
		// Status bar is white with dark icons, and the layout keeps clear of system windows.
		com.gyf.barlibrary.ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true,0.2f).init();
		String classId = getIntent().getStringExtra("class_id");

		weike = RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().getWeike(classId);
		// Without a course the return skips all view binding and playback.
		if (weike == null) {
			finish();
			return;
		}
		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.toolbar_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}

		bindWeikeInfo();
		bindOtherWeike();

		videoPlayer = findViewById(R.id.videoplayer);
		// Sets the stream URL with an empty title; the thumbnail is loaded with Glide and
		// stretched to fill, then playback starts immediately.
		videoPlayer.setUp(weike.getVideoUrl(), "", 0);
		videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(this).load(weike.getVideoImg())
				.into(videoPlayer.thumbImageView);
		videoPlayer.startVideo();
	}

	private void bindWeikeInfo() {
		TextView className = findViewById(R.id.className);
		className.setText(weike.getClassName());
		TextView publishDate = findViewById(R.id.publish_date);
		publishDate.setText(TimeFormat.formatDate(weike.getModifyTime()));

		TextView gradeName = findViewById(R.id.grade_name);
		// A null grade hides the label; the text is still set, so a non-null value shows as is.
		if (weike.getGradeName() == null) {
			gradeName.setVisibility(View.GONE);
		} else {
			gradeName.setVisibility(View.VISIBLE);
		}
		gradeName.setText(weike.getGradeName());

		TextView subjectName = findViewById(R.id.subeject_name);
		if (weike.getSubjectName() == null) {
			subjectName.setVisibility(View.GONE);
		} else {
			subjectName.setVisibility(View.VISIBLE);
		}
		subjectName.setText(weike.getSubjectName());

		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception while building the share text, for instance an empty user table at
				// get(0), ends the click without a chooser.
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
					// Example: class id "12" and school id "3" give the course name line followed
					// by a link ending in classId=12&schoolId=3.
					String shareContent = String.format("示例课堂-%1$s\n", weike.getClassName());
					String schoolId = RoomAiWriterDatabase.getInstance(WeikeDetailActivity.this).userDao().getAll().get(0).getSchoolId();
					shareContent += String.format("https://share.example/course/lesson.html?classId=%1$s&schoolId=%2$s", weike.getClassId(), schoolId);
					intent.putExtra(Intent.EXTRA_TEXT, shareContent);
					WeikeDetailActivity.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
				} catch (Exception e) {

				}
			}
		});
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button has no listener; only the right one calls deleteWeike and then
				// dismisses the dialog.
				CommDialog.Builder commDialogBuilder = new CommDialog.Builder()
						.setTitle("删除微课").setMessage("是否将当前微课删除？")
						.setLeftButton("不删除", null)
						.setRightButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteWeike(weike.getClassId());
								dialog.dismiss();
							}
						});
				commDialogBuilder.create().showDialog(getSupportFragmentManager());
			}
		});
		final ImageView shareToggle = findViewById(R.id.share2);
		Log.d("WeikeDetailActivity", "devtest-------------------------mWeikeEntity.getShare() = "+weike.getShare());
		// School id comes from the first stored user, parsed as an integer; for example "0" hides
		// the toggle and "5" shows it.
		int schoolId = Integer.parseInt(RoomAiWriterDatabase.getInstance(this).userDao().getAll().get(0).getSchoolId());
		if (schoolId > 0) {
			shareToggle.setVisibility(View.VISIBLE);
		} else {//无学校的用户不显示共享按钮
			shareToggle.setVisibility(View.GONE);
		}
		// "0" shows the share icon; any other value shows the cancel-share icon.
		if(Integer.parseInt(weike.getShare()) == 0){//0-未共享
			Log.d("WeikeDetailActivity", "devtest-------------------------1");
			shareToggle.setImageResource(R.drawable.weike_goto_share);
		}else{
			Log.d("WeikeDetailActivity", "devtest-------------------------2");
			shareToggle.setImageResource(R.drawable.weike_cancel_share);
		}
		shareToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With "1" the dialog offers to stop sharing and sends "0"; any other value offers
				// sharing and sends "1". The class id is sent parsed as an int.
				if(Integer.parseInt(weike.getShare()) == 1){
					CommDialog.Builder commDialogBuilder = new CommDialog.Builder()
							.setMessage("是否取消共享？")
							.setLeftButton("取消", null)
							.setRightButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									io.reactivex.Observable resultObservable = RetrofitFactory.getApiService().shareMicroClass(UserStore.INSTANCE.getAccessToken(), Integer.parseInt(weike.getClassId()), "0");
									BaseObserver baseObserver = new BaseObserver<BaseBean>(WeikeDetailActivity.this) {
										@Override
										protected void handleResult(BaseBean baseBean) {
											SubmittingDialog.dismissSubmitting();
											Log.d("WeikeDetailActivity", "onHandleSuccess baseBean = "+baseBean);
											shareToggle.setImageResource(R.drawable.weike_goto_share);
											// Updating the in-memory value makes the next click
											// pick the opposite dialog and request.
											weike.setShare("0");
										}

										@Override
										protected void handleErrorCode(int code) {
											super.handleErrorCode(code);
											Log.d("WeikeDetailActivity", "onHandleError code = " + code);
											SubmittingDialog.dismissSubmitting();
										}
									};
									resultObservable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
									dialog.dismiss();
								}
							});
					commDialogBuilder.create().showDialog(getSupportFragmentManager());
				}else {
					CommDialog.Builder commDialogBuilder = new CommDialog.Builder()
							.setMessage("是否共享至微课中心？")
							.setLeftButton("取消", null)
							.setRightButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									io.reactivex.Observable resultObservable = RetrofitFactory.getApiService().shareMicroClass(UserStore.INSTANCE.getAccessToken(), Integer.parseInt(weike.getClassId()), "1");
									BaseObserver baseObserver = new BaseObserver<BaseBean>(WeikeDetailActivity.this) {
										@Override
										protected void handleResult(BaseBean baseBean) {
											SubmittingDialog.dismissSubmitting();
											Log.d("WeikeDetailActivity", "onHandleSuccess baseBean = " + baseBean);
											shareToggle.setImageResource(R.drawable.weike_cancel_share);
											// Icon and value flip to the shared state only in
											// handleResult, after the server call succeeds.
											weike.setShare("1");
										}

										@Override
										protected void handleErrorCode(int code) {
											// On an error code the icon and the share value stay
											// as they were.
											super.handleErrorCode(code);
											Log.d("WeikeDetailActivity", "onHandleError code = " + code);
											SubmittingDialog.dismissSubmitting();
										}
									};
									resultObservable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
									dialog.dismiss();
								}
							});
					commDialogBuilder.create().showDialog(getSupportFragmentManager());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When Jzvd reports that it handled back, the activity stays open.
		if (Jzvd.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing every player on pause stops playback whenever this screen leaves the
		// foreground, including when it opens another detail screen.
		Jzvd.releaseAllVideos();
	}

	/**
	 * Picks the course after the current one in list order, else the first other course. Example
	 * with ids A, B, C: current B gives C; current C finds nothing after it, so the second loop
	 * gives A; a current id not in the list gives A; a list holding only B gives none and hides
	 * the section.
	 */
	private void bindOtherWeike() {
		List<WeikeEntity> weikes = RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().getWeikes("1");
		WeikeEntity other = null;
		if (weikes != null && weikes.size() > 0) {
			Boolean weikeFound = false;
			for (WeikeEntity weikeEntity : weikes) {
				if (weikeEntity.getClassId().equals(weike.getClassId())) {
					weikeFound = true;
					continue;
				}
				if (weikeEntity != null && !weikeEntity.getClassId().equals(weike.getClassId())) {
					if (weikeFound) {
						other = weikeEntity;
						break;
					}
				}
			}
			// Fallback when the current course is last or absent: the first entry whose id
			// differs.
			if (other == null) {
				for (WeikeEntity weikeEntity : weikes) {
					if (weikeEntity != null && !weikeEntity.getClassId().equals(weike.getClassId())) {
						other = weikeEntity;
						break;
					}
				}
			}
		}
		if (other != null) {
			findViewById(R.id.otherweike).setVisibility(View.VISIBLE);
			otherVideoImage = findViewById(R.id.img_video2);
			Glide.with(this).load(other.getVideoImg())
					.into(otherVideoImage);
			final String classId = other.getClassId();
			otherVideoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeikeDetailActivity.this, WeikeDetailActivity.class);
					intent.putExtra("class_id", classId);
					startActivity(intent);
					// Finishing here keeps detail screens from stacking while moving from course
					// to course.
					finish();
				}
			});
			TextView otherClassName = findViewById(R.id.className2);
			otherClassName.setText(other.getClassName());
			TextView otherPublishDate = findViewById(R.id.publish_date2);
			otherPublishDate.setText(TimeFormat.formatDate(other.getModifyTime()));

			TextView otherGradeName = findViewById(R.id.grade_name2);
			otherGradeName.setText(other.getGradeName());
			// Same null rule as for the main course: a null grade or subject hides its label.
			if (other.getGradeName() == null) {
				otherGradeName.setVisibility(View.GONE);
			} else {
				otherGradeName.setVisibility(View.VISIBLE);
			}
			TextView otherSubjectName = findViewById(R.id.subeject_name2);
			otherSubjectName.setText(other.getSubjectName());

			if (other.getSubjectName() == null) {
				otherSubjectName.setVisibility(View.GONE);
			} else {
				otherSubjectName.setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.otherweike).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the application context for the observer. On success it posts MessageEvent 110012 on
	 * the default EventBus and finishes; on an error code it keeps the base handling and shows a
	 * delete-failed toast.
	 */
	public void deleteWeike(final String classId) {
		io.reactivex.Observable<MicroClassGetAppInfo> resultObservable = MicroClassApi.deleteMicroClass(classId);
		BaseObserver baseObserver = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {

			@Override
			protected void handleResult(MicroClassGetAppInfo appInfo) {
				Log.d("WeikeDetailActivity", "onHandleSuccess userInfo = " + appInfo);
				MessageEvent messageEvent = new MessageEvent(110012);
				org.greenrobot.eventbus.EventBus.getDefault().post(messageEvent);
				finish();
			}

			@Override
			protected void handleErrorCode(int code) {
				super.handleErrorCode(code);
				Log.d("WeikeDetailActivity", "onHandleError code = " + code);
				Toast.makeText(WeikeDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}
		};
		resultObservable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
	}
}
