/*
 * Lets the user choose a time span of a recorded video, previews that span, cuts it into a new
 * file and hands that file to the publish screen. The range bar reports its two ends as
 * percentages. These are turned into whole seconds of the video length, which the MediaPlayer
 * reports once the video is prepared. If no range was chosen, the whole video is used. There are
 * two ways to go next. The button opens the publish screen for result 106 and closes this screen
 * only on success. The menu item opens it and closes this screen right away.
 */
package com.zenvavia.aiwriter.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.media.RecordVideoHelper;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.util.TimeFormat;
import com.zenvavia.aiwriter.widget.SeekBarPressure;

import java.io.File;
import java.util.UUID;

public class WeikeEditVideoActivity extends BaseToolbarActivity {
    private static final String TAG = "WeikeEditVideoActivity";

    //当前要编辑的视频的路径
    private String videoPath = null;

    //截取到的目标路径
    private String finalPath = null;

    /**
     * Length of the chosen clip in whole seconds. startPoint and durationPoint hold the same span
     * as TimeFormat strings and are passed to cutVideo.
     */
    private long selectedSeconds;
    private String startPoint;
    private String durationPoint;
    /**
     * Video length in milliseconds, set in onPrepared. Until then it is 0, so pressing next
     * earlier gives selectedSeconds 0 and the too-short toast.
     */
    private long videoDuration;

    private VideoView videoView;
    private TextView durationText;
    private ImageView backButton;
    private TextView nextButton;
    /**
     * Stays false until the range bar first moves. While it is false, the next actions use the
     * whole video starting at 0.
     */
    private boolean rangeSelected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_edit_video_layout);

        super.onCreate(savedInstanceState);

        videoPath = getIntent().getStringExtra("video_path");

        // Leaves at once when the path is missing or the file is; the return keeps the rest of
        // setup from running on a finished activity.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Log.e(TAG, "path not exists! path = " + videoPath);
            finish();
            return;
        }

        backButton = findViewById(R.id.backbutton);
        nextButton = findViewById(R.id.nextButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancelling reports RESULT_CANCELED to the caller with an empty intent.
                setResult(RESULT_CANCELED, intent); //点击返回键
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No range chosen means the whole video. For example, videoDuration 12500 ms gives
                // selectedSeconds 12, start 0 and a duration of 12 seconds.
                if (!rangeSelected) {
                    selectedSeconds = videoDuration / 1000;
                    startPoint = TimeFormat.formatSeconds(0);
                    durationPoint = TimeFormat.formatSeconds(selectedSeconds);
                }

                // A clip of 0 seconds, such as a video under one second or a range narrower than a
                // second, is refused with a toast instead of being cut.
                if (selectedSeconds > 0) {
                    finalPath = buildFinalPath(videoPath);
                    RecordVideoHelper.cutVideo(WeikeEditVideoActivity.this,
                            startPoint, durationPoint, videoPath, finalPath,
                            new RecordVideoHelper.CutVideoCallback() {
                                @Override
                                public void onCutVideoDone() {
                                    Intent intent = new Intent(WeikeEditVideoActivity.this, WeikePublishActivity.class);
                                    intent.putExtra("video_final_path", finalPath);
                                    // The weike and delete_weike extras received from the caller
                                    // are forwarded to the publish screen unchanged.
                                    intent.putExtra("weike", getIntent().getSerializableExtra("weike"));
                                    intent.putExtra("delete_weike", getIntent().getSerializableExtra("delete_weike"));
                                    intent.putExtra("weike_time", String.valueOf(selectedSeconds));
                                    Intent resultIntent = new Intent();
                                    // RESULT_OK is set on this screen before publishing starts, so
                                    // the caller sees OK whenever this screen later finishes.
                                    setResult(RESULT_OK, resultIntent);
                                    // Request code 106 is what onActivityResult checks to close
                                    // this screen after a successful publish.
                                    startActivityForResult(intent, 106);
                                }

                                @Override
                                public void onCutVideoFailed(String message) {
                                    ToastHelper.showMidToast(WeikeEditVideoActivity.this, getString(R.string.handle_error));
                                }
                            });

                } else {
                    ToastHelper.showMidToast(WeikeEditVideoActivity.this, "您选择的视频太短，请重新选择！");
                }

            }
        });

        SeekBarPressure rangeBar = findViewById(R.id.seekBar_tg2);
        rangeBar.setOnSeekBarChangeListener(new SeekBarPressure.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(SeekBarPressure view, long leftValue, long rightValue) {
                rangeSelected = true;
                //计算开始和结束的时间
                long begin = leftValue * videoDuration / 100; //毫秒
                begin = begin / 1000; //秒
                long end = rightValue * videoDuration / 100; //毫秒
                end = end / 1000;
                begin = begin * 1000; //毫秒
                end = end * 1000;
                long select = end - begin;
                Log.i(TAG, "onPrepared select = " + select + "; begin = " + begin + "; end = " + end);
                // If playback has stopped, for example after completion, the path is set again and
                // started so that the seek below has something to play.
                if (!videoView.isPlaying()) {
                    videoView.setVideoPath(videoPath);
                    videoView.start();
                }
                videoView.seekTo((int) begin);
                // Cancels the pause timer from any earlier range, so only the latest range decides
                // when the preview stops.
                pauseHandler.removeMessages(0);
                selectedSeconds = select / 1000;
                // Pauses the preview after the chosen number of seconds, so roughly just the
                // selected span plays from its start.
                pauseHandler.sendEmptyMessageDelayed(0, selectedSeconds * 1000);
                startPoint = TimeFormat.formatSeconds(begin / 1000);
                durationPoint = TimeFormat.formatSeconds(selectedSeconds);
                // Shows the chosen length in seconds through the select_duration format string.
                durationText.setText(String.format(getResources().getString(R.string.select_duration), String.valueOf(selectedSeconds)));
                Log.i(TAG, "onPrepared startPoint = " + startPoint + "; durationPoint = " + durationPoint);
            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }
        });

        // videoView is assigned after the range listener is registered. That is fine because the
        // listener only touches videoView when it fires, after onCreate.
        videoView = findViewById(R.id.video_view);
        setupVideoListeners();
        durationText = findViewById(R.id.select_duration);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages run there. Any
     * message pauses the preview, and the range code sends what 0.
     */
    private Handler pauseHandler = new Handler() {
        public void handleMessage(Message msg) {
            videoView.pause();
            super.handleMessage(msg);
        }
    };

    private void setupVideoListeners() {
        // Preparation starts playback and records the real duration that the range math depends
        // on. It also adds a seek listener so that each seekTo from the range bar resumes playing.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                videoDuration = mp.getDuration();
                int currentPosition = mp.getCurrentPosition();
                Log.i(TAG, "onPrepared duration = " + videoDuration + "; cpostion = " + currentPosition);
                //跳转完成后继续播放
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Log.i(TAG, "onSeekComplete");
                        mp.start();
                    }
                });
            }
        });


        //播放完成回调
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVideo();
            }
        });

        //错误处理回调
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog or call the completion listener.
                stopVideo();
                return true;
            }
        });

        // setVideoPath starts asynchronous preparation, which later leads to onPrepared. Any
        // exception is only printed.
        try {
            //设置视频路径
            videoView.setVideoPath(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //发布页返回成功时结束当前页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // This screen closes only after the publish screen reports success.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview when coming back to the screen, unless it is already playing.
        if (!videoView.isPlaying()) {
            videoView.resume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (videoView.canPause()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen is destroyed. stopVideo swallows any exception
        // thrown by stopPlayback.
        stopVideo();
    }

    /**
     * 停止播放
     */
    private void stopVideo() {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu route to the same cut as the next button. Here the publish screen is started
        // without waiting for a result, and this screen finishes as soon as the cut is done.
        if (item.getItemId() == R.id.next) {
            if (!rangeSelected) {
                selectedSeconds = videoDuration / 1000;
                startPoint = TimeFormat.formatSeconds(0);
                durationPoint = TimeFormat.formatSeconds(selectedSeconds);
            }
            if (selectedSeconds > 0) {
                finalPath = buildFinalPath(videoPath);
                RecordVideoHelper.cutVideo(this,
                        startPoint, durationPoint, videoPath, finalPath,
                        new RecordVideoHelper.CutVideoCallback() {
                            @Override
                            public void onCutVideoDone() {
                                Intent intent = new Intent(WeikeEditVideoActivity.this, WeikePublishActivity.class);
                                intent.putExtra("video_final_path", finalPath);
                                intent.putExtra("weike", getIntent().getSerializableExtra("weike"));
                                intent.putExtra("delete_weike", getIntent().getSerializableExtra("delete_weike"));
                                intent.putExtra("weike_time", String.valueOf(selectedSeconds));
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onCutVideoFailed(String message) {
                                ToastHelper.showMidToast(WeikeEditVideoActivity.this, getString(R.string.handle_error));
                            }
                        });

            } else {
                ToastHelper.showMidToast(this, "您选择的视频太短，请重新选择！");
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 生成截取后视频的目标路径
     */
    private String buildFinalPath(String path) {
        RecordVideoHelper.getFinalVideoDir(this);
        String finalPath = null;
        if (path.contains("videos_tmp")) {
            finalPath = path.replace("videos_tmp", "videos_final");
        } else if (path.contains("videos_mp3_tmp")) {
            finalPath = path.replace("videos_mp3_tmp", "videos_final");
        } else if (path.contains("videos_final")) {
            finalPath = path;
        }

        File outDir = new File(finalPath.trim()).getParentFile();
        finalPath = outDir + "/" + UUID.randomUUID() + ".mp4";
        Log.d(TAG, "finalPath = " + finalPath);
        return finalPath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
