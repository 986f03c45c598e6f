/*
 * Lets the user name a recorded video course, choose a grade and subject, and then save it as a
 * draft or publish it by uploading a preview image and the video to object storage. The user's
 * school id shapes the form: zero hides grade and subject, skips the profile lookup and those
 * checks, and sends publishing to the save-only chooser. The grade and subject pickers fetch the
 * school's lists on each tap and return a name to onActivityResult, which maps it back to an id.
 * The draft button calls saveWeike directly. Publishing first goes through a chooser, whose answer
 * (request code 66) renames the video, may copy it to the gallery, and then calls saveWeike. When
 * both uploads succeed, finishPublish runs on a background thread to record drafts locally, post a
 * change event, delete any replaced server course and close the screens.
 */
package com.zenvavia.aiwriter.activity;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.MessageEvent;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.api.microclass.MicroClassApi;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.GradeInfo;
import com.zenvavia.aiwriter.model.MicroClassGetAppInfo;
import com.zenvavia.aiwriter.model.SchoolInfo;
import com.zenvavia.aiwriter.model.SubjectInfo;
import com.zenvavia.aiwriter.model.jbean.UserInfo;
import com.zenvavia.aiwriter.permission.PermissionHelper;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.room.bean.WeikeLocalEntity;
import com.zenvavia.aiwriter.storage.OssTransferHelper;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.util.TimeUtils;
import com.zenvavia.aiwriter.viewmodel.EditWeikeViewModel;
import com.zenvavia.aiwriter.widget.CommDialog;
import com.zenvavia.aiwriter.widget.LoadingDialog;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeikePublishActivity extends BaseToolbarActivity {

    private WeikeEntity weikeEntity;
    private EditWeikeViewModel viewModel;

    /**
     * Starts as the "video_final_path" extra. The rename under request code 66 may replace it, and
     * every later read (gallery copy, upload, move, delete) uses the current value.
     */
    String finalVideoPath;
    /**
     * One thread, so finishPublish and the delete dialog's closing task run one at a time, in the
     * order they are submitted, off the main thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Rebuilt on every grade fetch from gradeList in the same order, so each name's position
     * matches its GradeInfo, which findGradeId searches by name.
     */
    List<String> gradeNames = new ArrayList<>();
    List<GradeInfo> gradeList;
    /**
     * Rebuilt on every subject fetch in subjectList order, like gradeNames.
     */
    List<String> subjectNames = new ArrayList<>();
    List<SubjectInfo> subjectList;
    /**
     * 0 until a draft save starts, 1 afterwards; a failed upload sets it back to 0.
     */
    int publishState = 0;

    private EditText nameEdit;
    private Button draftButton;
    private Button publishButton;
    private ImageView thumbnailView;

    private View gradeView;
    private TextView gradeNameView;
    private View subjectView;
    private TextView subjectNameView;
    /**
     * Stays 1 until loadUserInfo or a selection overwrites it. A selected name missing from
     * gradeList sets -1. It is sent only when schoolId is not zero.
     */
    private int gradeId = 1;
    private int subjectId = 1;

    private UserEntity userEntity;
    /**
     * Kept as a string and parsed with Integer.parseInt at each use, so a non-numeric value throws
     * at the first check in onCreate.
     */
    String schoolId;
    /**
     * Set once per saveWeike and read later inside the upload callback, where it goes out as
     * x:imagename.
     */
    String imageName;
    /**
     * Written only by saveVideoToGallery, as the media store entry for the copied video.
     */
    Uri videoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_publish_layout);
        super.onCreate(savedInstanceState);
        applyToolbarStyle();

        // The same "weike" extra is used below as the key for the local draft lookup that
        // pre-fills the name.
        weikeEntity = new WeikeEntity(getIntent().getStringExtra("weike"));
        viewModel = new EditWeikeViewModel(weikeEntity, getApplication());
        finalVideoPath = getIntent().getStringExtra("video_final_path");

        publishState = 0;
        RoomAiWriterDatabase instance = RoomAiWriterDatabase.getInstance(this);
        // Reads the first stored user, so at least one user row must exist. This local hides the
        // field of the same name, which only saveWeike assigns.
        UserEntity userEntity = instance.userDao().getAll().get(0);
        schoolId = userEntity.getSchoolId();
        Log.d("WeikePublishActivity", "------------------------------schoolId = "+schoolId);
        // Zero marks an account with no school. The grade and subject rows are hidden because
        // nothing will fill or check them.
        if(Integer.parseInt(schoolId) == 0) {
            findViewById(R.id.gradelayout).setVisibility(View.GONE);
            findViewById(R.id.subjectlayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.gradelayout).setVisibility(View.VISIBLE);
            findViewById(R.id.subjectlayout).setVisibility(View.VISIBLE);
        }

        gradeView = findViewById(R.id.grade);
        gradeNameView = findViewById(R.id.grade_name);
        gradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The school's lists are fetched again on every tap. The selector opens only
                // inside the success callback, so a failed request opens nothing and changes no
                // state.
                Observable<BaseEntity<SchoolInfo>> schoolInfoObservable = RetrofitFactory.getApiService().getSchoolInfo(Integer.parseInt(schoolId));
                BaseObserver<SchoolInfo> schoolInfoObserver = new BaseObserver<SchoolInfo>(AIWriteApplication.Companion.getInstance()) {
                    @Override
                    protected void handleResult(SchoolInfo bean) {
                        Log.d("WeikePublishActivity","------------------------------onHandleSuccess userInfo = " + bean);
                        gradeList = bean.getGradeList();
                        gradeNames = new ArrayList<>();
                        // Names are copied in list order, so the name the selector returns can be
                        // matched back to its GradeInfo.
                        for(int i=0;i<gradeList.size();i++){
                            gradeNames.add(gradeList.get(i).getGradename());
                        }
                        Intent intent = new Intent(WeikePublishActivity.this, WeikeGradeSelect.class);
                        intent.putStringArrayListExtra("gradeStringlist", (ArrayList<String>) gradeNames);
                        // Request code 1 is matched in onActivityResult, which sets the grade name
                        // and id from the returned "result" string.
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    protected void handleErrorCode(int code) {
                        super.handleErrorCode(code);
                        Log.d("WeikePublishActivity","onHandleError code = "+code);
                    }
                };
                schoolInfoObservable.compose(RxSchedulers.<BaseEntity<SchoolInfo>>applySchedulers()).subscribe(schoolInfoObserver);

            }
        });

        subjectView = findViewById(R.id.subject);
        subjectNameView = findViewById(R.id.subject_name);
        subjectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the grade picker, but it reads the subject list and answers under
                // request code 2.
                Observable<BaseEntity<SchoolInfo>> schoolInfoObservable = RetrofitFactory.getApiService().getSchoolInfo(Integer.parseInt(schoolId));
                BaseObserver<SchoolInfo> schoolInfoObserver = new BaseObserver<SchoolInfo>(AIWriteApplication.Companion.getInstance()) {
                    @Override
                    protected void handleResult(SchoolInfo bean) {
                        Log.d("WeikePublishActivity","onHandleSuccess userInfo = " + bean);
                        subjectList = bean.getSubjectList();
                        subjectNames = new ArrayList<>();
                        for(int i=0;i<subjectList.size();i++){
                            subjectNames.add(subjectList.get(i).getSubjectname());
                        }
                        Intent intent = new Intent(WeikePublishActivity.this, WeikeSubjectSelect.class);
                        intent.putStringArrayListExtra("subjectStringlist", (ArrayList<String>) subjectNames);
                        // Request code 2 makes onActivityResult set subjectNameView and subjectId.
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    protected void handleErrorCode(int code) {
                        super.handleErrorCode(code);
                        Log.d("WeikePublishActivity","onHandleError code = "+code);
                    }
                };
                schoolInfoObservable.compose(RxSchedulers.<BaseEntity<SchoolInfo>>applySchedulers()).subscribe(schoolInfoObserver);

            }
        });

        draftButton = findViewById(R.id.publish_draft);
        draftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // publishState is set to 1 before the upload starts, so a second tap cannot launch
                // a second draft upload. Only a failed upload sets it back to 0, and the publish
                // button does not check it.
                if (validateInput() && publishState == 0) {
                    publishState = 1;
                    saveWeike("2", "0");
                }
            }
        });
        publishButton = findViewById(R.id.publish_final);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出发布确认对话框
                if (validateInput()) {
                    // A positive id opens the full chooser, and any other value opens the
                    // save-only one. For example, a school id of -1 shows the grade rows but still
                    // opens the save-only chooser. Both use code 66, so one branch of
                    // onActivityResult handles either answer.
                    if(Integer.parseInt(schoolId) > 0) {
                        Intent intent = new Intent(WeikePublishActivity.this, WeikePublishChooserActivity.class);
                        startActivityForResult(intent, 66);
                    } else{
                        Intent intent = new Intent(WeikePublishActivity.this, WeikePublishChooserSaveOnlyActivity.class);
                        startActivityForResult(intent, 66);
                    }
                }
            }
        });

        nameEdit = findViewById(R.id.weike_name);
        RoomAiWriterDatabase database = RoomAiWriterDatabase.getInstance(this);
        // Looks up a local draft record under the "weike" extra and, if one exists, pre-fills its
        // class name. The lookup runs twice, once to test and once to read.
        if(database.weikeLocalDao().getWeike(getIntent().getStringExtra("weike")) != null){
            nameEdit.setText(database.weikeLocalDao().getWeike(getIntent().getStringExtra("weike")).getClassName());
        }
        thumbnailView = findViewById(R.id.iv_thumbnail);
        // The thumbnail comes from a frame of the final video. If extraction fails, the bitmap
        // passed to the drawable is null.
        thumbnailView.setBackground(new BitmapDrawable(getResources(), extractVideoFrame(finalVideoPath, 960, 540)));

        // Only school accounts pre-fill grade and subject from the user profile.
        if(Integer.parseInt(schoolId) != 0) loadUserInfo();
    }

    /**
     * uId is sent as an int, so a stored uid that is not numeric makes parseInt throw before any
     * request is built.
     */
    private static HashMap<String, Object> createUserParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uId", Integer.parseInt(UserStore.INSTANCE.getUid()));
        map.put("accessToken", UserStore.INSTANCE.getAccessToken());
        return map;
    }

    /**
     * Fills the grade and subject name views and ids from the server profile, which lets
     * validateInput pass without a manual pick. On error it shows a toast and the views stay as
     * they were, so validateInput blocks until the user picks.
     */
    private void loadUserInfo() {
        HashMap<String, Object> params = createUserParams();
        Observable<BaseEntity<UserInfo>> userInfoObservable = RetrofitFactory.getApiService().getUserInfo(params);
        BaseObserver<UserInfo> userInfoObserver = new BaseObserver<UserInfo>(WeikePublishActivity.this) {
            @Override
            protected void handleResult(UserInfo bean) {
                Log.d("WeikePublishActivity","onHandleSuccess baseBean = " + bean);
                gradeNameView.setText(bean.getGradeName());
                // The profile gives ids as strings, and they are parsed into the same int fields
                // the selectors write.
                gradeId = Integer.parseInt(bean.getGradeId());
                subjectNameView.setText(bean.getSubjectName());
                subjectId = Integer.parseInt(bean.getSubjectId());
            }

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("WeikePublishActivity","onHandleError code = "+code);
                ToastHelper.showMidToast(WeikePublishActivity.this, getString(R.string.get_user_info_fail));
            }
        };
        userInfoObservable.compose(RxSchedulers.<BaseEntity<UserInfo>>applySchedulers()).subscribe(userInfoObserver);
    }

    /**
     * Uploads in two chained stages: an image first, then the video with its metadata, started
     * only inside the image's success callback. Status "2" comes from the draft button and "1"
     * from the chooser, and share is "0" or "1". A failed stage ends the chain here, through
     * onUploadFailed.
     */
    private void saveWeike(String status, String share) {
        // Trimmed the same way validateInput checked it, so the name stored here is never empty.
        weikeEntity.setClassName(nameEdit.getText().toString().trim());

        RoomAiWriterDatabase instance = RoomAiWriterDatabase.getInstance(this);
        userEntity = instance.userDao().getAll().get(0);
        // A school account sends its ids as strings, for example gradeId 3 becomes "3". An account
        // without a school sends empty strings for both.
        if(Integer.parseInt(schoolId) == 0){
            weikeEntity.setSubjectId("");
            weikeEntity.setGradeId("");
        } else {
            weikeEntity.setSubjectId("" + subjectId);
            weikeEntity.setGradeId("" + gradeId);
        }


        // Uses the user row read just above, the same one whose uid goes into the video metadata.
        weikeEntity.setUId(Integer.parseInt(userEntity.getUid()));
        // Three zeros are appended to the "weike_time" extra, so "12" is stored as "12000".
        weikeEntity.setVideoTime(getIntent().getStringExtra("weike_time") + "000");
        weikeEntity.setStatus(status);
        weikeEntity.setModifyTime(TimeUtils.instance.now());
        weikeEntity.setVideoName(weikeEntity.getClassId()+".mp4");
        viewModel.setNeedsSave(true);
        viewModel.setAudioRecorded(true);
        viewModel.setRecordFileSyncing(true);

        // The image key is the storage prefix, then "/images/", then imageName.
        imageName = TimeUtils.instance.now() + ".png";
        String imageKey = OssTransferHelper.getVideoKeyPrefix() + "/images/" + imageName;

        // The first stage sends the fixed file yulan.png from the external storage root with no
        // metadata. Its success callback is the only place the video stage begins.
        OssTransferHelper.uploadVideo(imageKey, Environment.getExternalStorageDirectory() + "/yulan.png", null, new OssTransferHelper.UploadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String imageUrl) {
                // Closes any loading dialog before the video stage opens its own progress dialog.
                LoadingDialog.dismissLoading();

                // The prefix and a millisecond timestamp are joined with no separator, so prefix
                // "p" at time 123 gives "p123.mp4". buildVideoKey then turns this into the storage
                // key.
                String fileName = OssTransferHelper.getVideoKeyPrefix() + System.currentTimeMillis() + ".mp4";
                // Metadata that goes with the video. x:imagename points at the image from the
                // first stage by name, not by the URL that callback received, and x:classId is
                // left empty.
                HashMap<String, String> params = new HashMap<String, String>() {{
                    put("x:appId", "YOUR_APP_ID");
                    put("x:classId", "");
                    put("x:className", weikeEntity.getClassName());
                    put("x:subjectId", weikeEntity.getSubjectId());
                    put("x:gradeId", weikeEntity.getGradeId());
                    put("x:uId", userEntity.getUid());
                    put("x:videoTime", weikeEntity.getVideoTime());
                    put("x:status", status);
                    put("x:fileName", fileName);
                    put("x:time", System.currentTimeMillis()+ "");
                    put("x:imagename", imageName+ "");
                    put("x:fileType", "1");
                    put("x:share", share);
                }};

                // The dialog's text is updated with a percentage from each progress report of the
                // video upload.
                LoadingDialog.showLoading(WeikePublishActivity.this, 0, getString(R.string.label_edit_note_saving));
                OssTransferHelper.uploadVideo(OssTransferHelper.buildVideoKey(fileName), finalVideoPath, params, new OssTransferHelper.UploadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        LoadingDialog.updateProgress(WeikePublishActivity.this, progress + "%");
                    }

                    @Override
                    public void onSuccess(String classId) {
                        LoadingDialog.dismissLoading();
                        // The database and file work in finishPublish runs on the executor thread.
                        // setResult below runs right away on the callback's thread.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                finishPublish(classId, status);
                            }
                        });
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }

                    @Override
                    public void onError() {
                        onUploadFailed();
                    }
                });
            }

            @Override
            public void onError() {
                onUploadFailed();
            }
        });
    }

    /**
     * Closes the loading dialog, tells the user, and lets the draft button start a new upload.
     */
    private void onUploadFailed() {
        LoadingDialog.dismissLoading();
        publishState = 0;
        ToastHelper.showMidToast(this, getString(R.string.handle_error));
    }

    private boolean validateInput() {
        if (Integer.parseInt(schoolId) == 0) {
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                ToastHelper.showMidToast(this, "请输入微课名称");
                return false;
            } else
                return true;
        } else {
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                ToastHelper.showMidToast(this, "请输入微课名称");
                return false;
            }else if (TextUtils.isEmpty(gradeNameView.getText().toString().trim())) {
                ToastHelper.showMidToast(this, "请选择年级");
                return false;
            } else if (TextUtils.isEmpty(subjectNameView.getText().toString().trim())) {
                ToastHelper.showMidToast(this, "请选择学科");
                return false;
            } else
                return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("WeikePublishActivity","jinkai---------------------requestCode= "+requestCode);
        // A cancelled selector or chooser returns without data and changes nothing. resultCode is
        // never checked.
        if (data == null || data.getExtras() == null) {
            return;
        }

        if (requestCode == 1) {
            String result = data.getExtras().getString("result");
            gradeNameView.setText(result);
            // Depends on gradeList from the fetch that opened the selector. A name not found in it
            // gives -1.
            gradeId = findGradeId(result);
        }

        if (requestCode == 2) {
            String result = data.getExtras().getString("result");
            subjectNameView.setText(result);
            // Same mapping, through subjectList.
            subjectId = findSubjectId(result);
        }

        // Renames the video before saving, so the gallery entry and the upload both use the new
        // name; a failed rename keeps the old one. The directory is kept, and the file name becomes
        // a yyyy-MM-dd-HH-mm-ss timestamp followed directly by the trimmed title and ".mp4", with
        // no separator.
        if (requestCode == 66) {
            Log.d("WeikePublishActivity","jinkai---------------------data= "+data);
            File oldFile = new File(finalVideoPath);
            int index = finalVideoPath.lastIndexOf("/");
            String newPath = finalVideoPath.substring(0,index) + "/" +
                    new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date())
                    + nameEdit.getText().toString().trim() + ".mp4";
            Log.d("WeikePublishActivity","jinkai---------------------newpath= "+newPath);
            if (oldFile.renameTo(new File(newPath))) finalVideoPath = newPath;

            // Bundle.getInt returns 0 when the key is missing, so a chooser that sets no result
            // publishes without sharing.
            int result = data.getExtras().getInt("result");
            Log.d("WeikePublishActivity","jinkai---------------------result= "+result);
            // 0 and 1 only upload, and 2 and any other value also copy to the gallery first. Of
            // each pair, the first sends share "0" and the second sends "1". For example, 3 takes
            // the last branch: a gallery copy with share "1".
            if (result == 0) {
                saveWeike("1", "0");
            } else if (result == 1) {
                saveWeike("1", "1");
            } else if (result == 2) {
                saveVideoToGallery();
                saveWeike("1", "0");
            } else {
                saveVideoToGallery();
                saveWeike("1", "1");
            }
        }
    }

    /**
     * 保存视频到相册中
     */
    private void saveVideoToGallery() {
        ContentResolver resolver = getContentResolver();

        File file = new File(finalVideoPath);
        Log.d("WeikePublishActivity","jinkai---------------------saveVideo "+"final_path= "+finalVideoPath);
        // The values are built after the rename, so the title and size describe the file at its
        // final path.
        ContentValues values = buildVideoValues(this,
                file,
                System.currentTimeMillis());
        Log.d("WeikePublishActivity","jinkai---------------------saveVideo "+"11111");
        // Below API 29 the DATA column in the values points the entry at the existing file, so no
        // bytes are copied.
        videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values);
        // From API 29 the media store takes no path: the video is written into the new entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (OutputStream out = resolver.openOutputStream(videoUri)) {
                Files.copy(file.toPath(), out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("WeikePublishActivity","jinkai---------------------saveVideo "+"22222");
    }

    /**
     * The date taken is startTime in milliseconds, the added and modified dates are in seconds.
     * SIZE is read at call time, so the file must already be at its final path.
     */
    private ContentValues buildVideoValues(Context context, File outFile, long startTime) {
        ContentValues values = new ContentValues();
        // After a publish rename, the title and display name are the timestamp-plus-title file
        // name.
        values.put(MediaStore.Video.Media.TITLE, outFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, outFile.getName());
        values.put(MediaStore.Video.Media.DATE_TAKEN, startTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, startTime / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, startTime / 1000);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DATA, outFile.getAbsolutePath());
        }
        values.put(MediaStore.Video.Media.SIZE, outFile.length());
        return values;
    }

    /**
     * A linear search by name. With duplicate names the first match wins. gradeList must already
     * be filled by a grade fetch, or the loop has nothing to read.
     */
    private int findGradeId(String result){
        for (int i = 0; i < gradeList.size(); i++) {
            if(result.equals(gradeList.get(i).getGradename())) {
                return Integer.parseInt(gradeList.get(i).getId());
            }
        }
        return -1;
    }

    /**
     * Same rules as findGradeId, over subjectList.
     */
    private int findSubjectId(String result){
        for (int i = 0; i < subjectList.size(); i++) {
            if(result.equals(subjectList.get(i).getSubjectname())) {
                return Integer.parseInt(subjectList.get(i).getId());
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        MenuItem deleteItem = menu.findItem(R.id.menu_delete);
        SpannableString ss = new SpannableString(deleteItem.getTitle());
        // Colours the whole delete title, from index 0 to its length.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f41616)), 0, ss.length(), 0);
        deleteItem.setTitle(ss);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_delete) {
            // Confirms before deleting the final video file. "Cancel" (the left button) has no
            // listener, so it only closes the dialog.
            CommDialog.Builder builder = new CommDialog.Builder();
            builder.setTitle("删除微课")
                    .setMessage("是否将当前微课删除？")
                    .setLeftButton("不删除", null)
                    .setRightButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File outFile = new File(finalVideoPath);
                            // Nothing further happens if the file is already gone or the delete
                            // fails: no result is set and both screens stay open.
                            if (outFile.exists()) {
                                if (outFile.delete()) {
                                    // Closes the recording screen, if its instance is still set,
                                    // and then this one, on the executor thread.
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (NewWeikeActivity.Companion.getInstance() != null)
                                                NewWeikeActivity.Companion.getInstance().finish();
                                            finish();
                                        }
                                    });
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                }
                            }
                        }
                    });
            builder.create().showDialog(getSupportFragmentManager());
        }
        // Always passes the item on to the superclass, including after showing the dialog.
        return super.onOptionsItemSelected(menuItem);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Bitmap extractVideoFrame(String videoFilePath, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFilePath);
            bitmap = retriever.getFrameAtTime(Long.valueOf(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

    /**
     * Runs on the executor thread. Status "1" only posts event 110012. Status "2" keeps a local
     * copy of the video, stores a local record under the class id the server gave the course (the
     * key the drafts list looks it up by) and posts 110013. Any other status leaves
     * dataChangeEvent null.
     */
    private void finishPublish(String classId, String status) {
        // Runs after the video upload succeeds, on the executor thread, for both drafts and
        // published courses.
        RoomAiWriterDatabase database = RoomAiWriterDatabase.getInstance(this);
        MessageEvent dataChangeEvent = null;
        Log.d("WeikePublishActivity","jinkai---------------------status= "+status);
        if ("1".equals(status)) {
            dataChangeEvent = new MessageEvent(110012);
        } else if ("2".equals(status)) {
            // The local record takes its fields from the weikeEntity that saveWeike just filled,
            // under the server's class id.
            WeikeLocalEntity entity = new WeikeLocalEntity(classId);
            entity.setClassName(weikeEntity.getClassName());
            entity.setSubjectId(weikeEntity.getSubjectId());
            entity.setGradeId(weikeEntity.getGradeId());
            entity.setVideoTime(weikeEntity.getVideoTime());
            entity.setStatus(status);
            entity.setVideoUrl(weikeEntity.getVideoUrl());
            // String.replace swaps every occurrence, so ".../videos_final/a.mp4" becomes
            // ".../videos_tmp/a.mp4". moveFile deletes its source after copying, so this is a
            // move.
            String tmpPath = finalVideoPath.replace("videos_final","videos_tmp");
            try {
                moveFile(new File(finalVideoPath), new File(tmpPath));
                // Drafts never pass through the rename, so this names the same file that moveFile
                // already removed.
                new File(getIntent().getStringExtra("video_final_path")).delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Records the moved path even if the move threw, so the path may name a file that was
            // never fully written.
            entity.setVideoLocalPath(tmpPath);
            // Upsert keyed by classId: an existing row with that key is updated, otherwise a new
            // row is inserted.
            if (database.weikeLocalDao().getWeike(classId) != null) {
                database.weikeLocalDao().update(entity);
            } else {
                database.weikeLocalDao().insert(entity);
            }
            dataChangeEvent = new MessageEvent(110013);
        }
        // Posted on the default bus from the executor thread, so listeners that need the UI must
        // switch threads themselves.
        EventBus.getDefault().post(dataChangeEvent);

        // For every status, this clears the course that is being replaced before closing the
        // recording screen and this one.
        deleteWeike();
        if (NewWeikeActivity.Companion.getInstance() != null)
            NewWeikeActivity.Companion.getInstance().finish();
        finish();
    }

    /**
     * The "delete_weike" extra holds the id of a server course that this save replaces. Success
     * posts 110013 again, and failure shows a toast, which may run after this screen has already
     * finished.
     */
    public void deleteWeike() {
        // A new course replaces no server record.
        if (getIntent().getStringExtra("delete_weike") == null) return;
        // The request is built from the same extra that was checked above.
        Observable<MicroClassGetAppInfo> deleteObservable = MicroClassApi.deleteMicroClass(getIntent().getStringExtra("delete_weike"));
        BaseObserver<MicroClassGetAppInfo> deleteObserver = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleResult(MicroClassGetAppInfo bean) {
                Log.d("WeikePublishActivity","onHandleSuccess userInfo = " + bean);
                MessageEvent dataChangeEvent = new MessageEvent(110013);
                EventBus.getDefault().post(dataChangeEvent);
            }

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("WeikePublishActivity","onHandleError code = "+code);
                Toast.makeText(WeikePublishActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
            }
        };
        deleteObservable.compose(RxSchedulers.<MicroClassGetAppInfo>applySchedulers()).subscribe(deleteObserver);

    }

    /**
     * A copy-then-delete move: the source is deleted only after the whole copy succeeds. If an
     * IOException is thrown, the source stays and a partial target may remain. The result of the
     * delete is not checked.
     */
    private void moveFile(File sourceFile, File targetFile) throws IOException {
        PermissionHelper.checkReadPermission(this);
        PermissionHelper.checkWritePermission(this);
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);

            // Copies in 1024-byte chunks until read returns a count of zero or less.
            byte[] buffer = new byte[1024];
            int length;

            while((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            // Runs before the streams close, while the input stream is still open.
            sourceFile.delete();
        } finally {
            // The input is closed before the output, whether the copy succeeded or threw.
            if(inputStream != null) inputStream.close();
            if(outputStream != null) outputStream.close();
        }
    }
}
