/*
 * Shows the signed-in user's profile, fills the views from a server request, and lets the user
 * change portrait, nickname, region and school. Profile values needed by later saves are kept in
 * static fields shared with WeikeMyInfoEditActivity, which edits the name or school and sets
 * needRefresh so that onResume here reloads. Region picks and portrait uploads are sent to the
 * server from this class. Each successful save rewrites the first row of the local Room user
 * table. Photos return through onActivityResult, are written to a single cache file and uploaded
 * as a multipart part.
 */
package com.zenvavia.aiwriter.user.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavia.aiwriter.GlideHelper;
import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.camera.UriUtils;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.model.jbean.EditHeadResultBean;
import com.zenvavia.aiwriter.model.jbean.UserInfo;
import com.zenvavia.aiwriter.regionpicker.dialog.RegionPickerDialog;
import com.zenvavia.aiwriter.regionpicker.model.Region;
import com.zenvavia.aiwriter.regionpicker.repository.RegionRepository;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.bitmap.PermissionHelper;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.util.BitmapUtils;
import com.zenvavia.aiwriter.util.DirUtils;
import com.zenvavia.aiwriter.util.PathUtils;
import com.zenvavia.aiwriter.widget.CircleImageView;
import com.bumptech.glide.signature.ObjectKey;

import io.reactivex.Observable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class WeikeMyInfoActivity extends BaseToolbarActivity implements View.OnClickListener {

    private final static String TAG = "WeikeMyInfoActivity";
    /**
     * Base prefix for portrait images. Server portrait URLs are cut to their last path segment and
     * appended to it, so "x/y/abc.jpg" becomes PORTRAIT_URL + "abc.jpg".
     */
    private static final String PORTRAIT_URL = RetrofitFactory.portraitUrl("https://images.example/headimgs/");

    /**
     * Request code handed to PermissionHelper by both photo buttons; it is distinct from the
     * activity-result codes 10001 (camera) and 10003 (album).
     */
    private final int permissionRequestCode = 10002;

    Toolbar toolbar;

    CircleImageView userIcon;
    TextView userName;
    TextView userRegion;
    TextView userSchool;
    TextView userGrade;
    TextView userSubject;
    TextView userAccount;
    ImageView changeSchoolButton;
    RelativeLayout iconLabel;
    RelativeLayout nameLabel;
    RelativeLayout regionLabel;
    RelativeLayout schoolLabel;
    RelativeLayout gradeLabel;
    RelativeLayout subjectLabel;

    /**
     * Set to true by WeikeMyInfoEditActivity after a successful save; onResume clears it and
     * reloads, so each save triggers one reload.
     */
    static boolean needRefresh;

    /**
     * Last values loaded from the server or picked here. They are static so WeikeMyInfoActivity
     * and WeikeMyInfoEditActivity can both resend the fields they do not edit alongside the one
     * they do. They are null until a load or a pick has set them in this process.
     */
    static String nickName;
    static String schoolName;
    static String provId;
    static String cityId;
    static String countyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.weike_my_info);

        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.toolbar);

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

        userIcon = findViewById(R.id.user_icon);
        userName = findViewById(R.id.user_name);
        userRegion = findViewById(R.id.user_region);
        userSchool = findViewById(R.id.user_school);
        userGrade = findViewById(R.id.user_grade);
        userSubject = findViewById(R.id.user_subject);

        userAccount = findViewById(R.id.user_account);

        changeSchoolButton = findViewById(R.id.button_changeSchool);

        // Only the icon, name and region rows get a listener here; the school row's listener
        // depends on the loaded schoolId and is set or cleared in loadUserInfo.
        iconLabel = findViewById(R.id.label_icon);
        iconLabel.setOnClickListener(this);
        nameLabel = findViewById(R.id.label_name);
        nameLabel.setOnClickListener(this);
        regionLabel = findViewById(R.id.label_region);
        regionLabel.setOnClickListener(this);
        schoolLabel = findViewById(R.id.label_school);
        gradeLabel = findViewById(R.id.label_grade);
        subjectLabel = findViewById(R.id.label_subject);

        // Region loading starts alongside the profile request; the picker later reads provinces
        // from RegionRepository when the region row is clicked.
        loadUserInfo();
        RegionRepository.fetchRegions(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //如果用户信息更改
        if (needRefresh) {
            // The flag is cleared before the reload, so a later resume without a new save does not
            // request again.
            needRefresh = false;

            loadUserInfo();
        }
    }

    /**
     * Requests the profile with uid and token, then fills the views and the static fields from the
     * result. Failures reach handleErrorCode, which logs and shows a toast.
     */
    private void loadUserInfo() {
        HashMap<String, Object> params = buildUserParams();
        Observable observable = RetrofitFactory.getApiService().getUserInfo(params);
        BaseObserver<UserInfo> baseObserver = new BaseObserver<UserInfo>(this) {

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);

                Log.d(TAG, "onHandleError code = " + code);
                ToastHelper.showMidToast(WeikeMyInfoActivity.this,
                        getString(R.string.get_user_info_fail));
            }

            @Override
            protected void handleResult(UserInfo userInfo) {
                Log.d(TAG, "onHandleSuccess baseBean = " + userInfo);

                // A null or empty portrait URL skips the image load and leaves the current icon in
                // place.
                if (userInfo.getPortraitUrl() != null && !"".equals(userInfo.getPortraitUrl())) {

                    String portraitUrl = userInfo.getPortraitUrl();
                    portraitUrl = portraitUrl.substring(portraitUrl.lastIndexOf("/") + 1);
                    portraitUrl = PORTRAIT_URL + portraitUrl;

                    // A new time-based signature on each load changes Glide's cache key, so a
                    // portrait re-uploaded under the same file name is fetched again instead of
                    // being served from cache.
                    String signature = String.valueOf(System.currentTimeMillis());

                    GlideHelper.with(WeikeMyInfoActivity.this)
                            .load(portraitUrl)
                            .signature(new ObjectKey(signature))
                            .into(userIcon);
                }

                userName.setText(userInfo.getNickName());
                userSchool.setText(userInfo.getSchoolName());
                userAccount.setText(userInfo.getName());
                nickName = userInfo.getNickName();
                schoolName = userInfo.getSchoolName();

                provId = userInfo.getProvId();
                cityId = userInfo.getCityId();
                countyId = userInfo.getCountyId();

                // A schoolId of "0" shows the region row and change-school button, hides grade and
                // subject, and makes the school row clickable. Any other id reverses this, clears
                // the school row's listener and caches grade and subject locally.
                if ("0".equals(userInfo.getSchoolId())) {
                    changeSchoolButton.setVisibility(View.VISIBLE);
                    regionLabel.setVisibility(View.VISIBLE);
                    gradeLabel.setVisibility(View.GONE);
                    subjectLabel.setVisibility(View.GONE);
                    schoolLabel.setOnClickListener(WeikeMyInfoActivity.this);

                    StringBuilder stringBuilder = new StringBuilder();

                    // Builds "Prov-City-County", stopping at the first null level. For example,
                    // province A and city B with a null county give "A-B", and a null province
                    // gives an empty string.
                    if (userInfo.getProvName() != null) {
                        stringBuilder.append(userInfo.getProvName());

                        if (userInfo.getCityName() != null) {
                            stringBuilder.append("-").append(userInfo.getCityName());

                            if (userInfo.getCountyName() != null) {
                                stringBuilder.append("-").append(userInfo.getCountyName());
                            }
                        }
                    }

                    userRegion.setText(stringBuilder.toString());
                }
                else {
                    changeSchoolButton.setVisibility(View.GONE);
                    schoolLabel.setOnClickListener(null);
                    regionLabel.setVisibility(View.GONE);
                    gradeLabel.setVisibility(View.VISIBLE);
                    subjectLabel.setVisibility(View.VISIBLE);
                    userGrade.setText(userInfo.getGradeName());
                    userSubject.setText(userInfo.getSubjectName());

                    // Copies grade and subject into the first cached user row with an update; if
                    // the table is empty nothing is stored.
                    RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(WeikeMyInfoActivity.this);
                    List<UserEntity> userEntities = db.userDao().getAll();
                    if (userEntities != null && userEntities.size() > 0) {
                        UserEntity userEntity = userEntities.get(0);

                        userEntity.setGradeName(userInfo.getGradeName());
                        userEntity.setSubject_name(userInfo.getSubjectName());
                        db.userDao().update(userEntity);
                    }
                }
            }
        };
        // Subscribing starts the request; the threads for the request and the callback come from
        // RxSchedulers.applySchedulers.
        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
    }

    private static HashMap<String, Object> buildUserParams() {
        HashMap<String, Object> params = new HashMap<>();
        // Integer.parseInt throws NumberFormatException when the stored uid is null or not a
        // decimal integer, so no request is built in that case.
        params.put("uId", Integer.parseInt(UserStore.INSTANCE.getUid()));
        params.put("accessToken", UserStore.INSTANCE.getAccessToken());

        return params;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The school row only reaches this method when loadUserInfo has
        // registered it for a schoolId of "0".
        switch (v.getId()) {
            case R.id.label_icon:
                showPhotoDialog();
                break;
            case R.id.label_name:
                openNameEditor();
                break;
            case R.id.label_region:
                showRegionPicker(RegionRepository.getProvinces(this));
                break;
            case R.id.label_school:
                openSchoolEditor();
                break;
        }
    }

    private void showPhotoDialog() {

        // The dialog is stretched to the full screen width and pinned to the bottom, forming a
        // sheet with camera, album and cancel buttons.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.camera_pop, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        // 拍照
        Button btCamera = view.findViewById(R.id.btn_camera);

        btCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The camera intent starts only when requestPermissions returns true; otherwise
                // the dialog stays open and the user must tap again.
                boolean hasPermissions = PermissionHelper.requestPermissions(WeikeMyInfoActivity.this,
                        permissionRequestCode, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        });

                if (hasPermissions) {
                    // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the
                    // "data" extra, which onActivityResult reads under code 10001.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 10001);
                    dialog.dismiss();
                }
            }
        });

        // 从相册选择
        Button btAlbum = view.findViewById(R.id.btn_album);
        btAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean hasPermissions = PermissionHelper.requestPermissions(WeikeMyInfoActivity.this,
                        permissionRequestCode, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        });

                if (hasPermissions) {
                    // 调用系统相册
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The picked image comes back to onActivityResult under request code 10003.
                    startActivityForResult(intent, 10003);

                    dialog.dismiss();
                }
            }
        });

        // 取消
        Button btCancel = view.findViewById(R.id.pop_return);
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Passes the current nickname to the editor; the editor takes the school from the static
     * schoolName when it saves.
     */
    private void openNameEditor() {
        Intent intent = new Intent(this, WeikeMyInfoEditActivity.class);
        intent.putExtra("edit_type", "nickName");
        intent.putExtra("nickName", nickName);
        startActivity(intent);
    }

    /**
     * Fills the picker with the given lists and starts on province index 1. On confirm it stores
     * the picked codes in the static region fields, shows the names joined by "-", and saves the
     * whole profile.
     */
    @SafeVarargs
    private final void showRegionPicker(List<Region>... regions) {
        if (regions == null) {
            return;
        }

        RegionPickerDialog.Builder builder = new RegionPickerDialog.Builder(this);
        builder.setProvinces(regions[0]);

        if (regions.length > 1) {
            builder.setCities(regions[1]);
        }

        if (regions.length > 2) {
            builder.setCities(regions[2]);
        }

        Dialog dialog = builder.setProvinceIndex(1)
                .setTitle("取消")
                .setListener(new RegionPickerDialog.OnRegionPickListener() {

                    @Override
                    public void onConfirm(List<Region> regions) {

                        StringBuilder stringBuilder = new StringBuilder();

                        // Names are joined with a trailing "-" that is trimmed below, so ["A","B"]
                        // gives "A-B-" and then "A-B".
                        for (Region region : regions) {
                            stringBuilder.append(region.getName()).append("-");
                        }

                        // Levels that were not picked are sent as empty strings, so picking only a
                        // province clears any earlier city and county. A list of any other size
                        // leaves the ids as they were.
                        if (regions.size() == 1) {
                            provId = regions.get(0).getCode();
                            cityId = "";
                            countyId = "";
                        }
                        else if (regions.size() == 2) {
                            provId = regions.get(0).getCode();
                            cityId = regions.get(1).getCode();
                            countyId = "";
                        }
                        else if (regions.size() == 3) {
                            provId = regions.get(0).getCode();
                            cityId = regions.get(1).getCode();
                            countyId = regions.get(2).getCode();
                        }

                        if (stringBuilder.length() > 0) {
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                            userRegion.setText(stringBuilder.toString());
                        }

                        // Sends the new region together with the current static nickname and
                        // school.
                        saveUserProfile();
                    }

                    @Override
                    public void onTitleClick() {
                        Toast.makeText(WeikeMyInfoActivity.this, "取消", Toast.LENGTH_SHORT).show();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Copies the static fields into finals so the success callback stores exactly the name and
     * school that were sent, even if the statics change before the response arrives.
     */
    private void saveUserProfile() {
        final String access_token = UserStore.INSTANCE.getAccessToken();
        final Integer uid = Integer.parseInt(UserStore.INSTANCE.getUid());
        final String name = nickName;
        final String school = schoolName;
        // These locals shadow the static fields of the same name.
        final String provId = WeikeMyInfoActivity.provId;
        final String cityId = WeikeMyInfoActivity.cityId;
        final String countyId = WeikeMyInfoActivity.countyId;

        Observable observable = RetrofitFactory.getApiService().editUserInfo(access_token, uid,
                name, school, provId, cityId, countyId);

        BaseObserver<BaseBean> baseObserver = new BaseObserver<BaseBean>(this) {

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);

                Log.d(TAG, "onHandleError code = " + code);
            }

            @Override
            protected void handleResult(BaseBean baseBean) {
                Log.d(TAG, "onHandleSuccess baseBean = " + baseBean);

                RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(WeikeMyInfoActivity.this);
                List<UserEntity> userEntities = db.userDao().getAll();

                if (userEntities != null && userEntities.size() > 0) {
                    UserEntity user = userEntities.get(0);
                    user.setNickName(name);
                    user.setSchoolName(school);

                    // The first row is rewritten by clearing the table and inserting the edited
                    // copy, so only that row remains afterwards.
                    db.userDao().clearTable();
                    db.userDao().insert(user);
                }
            }
        };

        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
    }

    private void openSchoolEditor() {
        Intent intent = new Intent(this, WeikeMyInfoEditActivity.class);
        intent.putExtra("edit_type", "school");
        intent.putExtra("schoolName", schoolName);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri uri;
        switch (requestCode) {
            case 10001:         // 拍照
                // A cancelled capture returns without changing the icon.
                if (resultCode != RESULT_OK) {
                    return;
                }

                Bundle extras = data.getExtras();
                Bitmap bitmap = (Bitmap) extras.get("data");
                userIcon.setImageBitmap(bitmap);
                uploadHeadImage(saveBitmapToFile(bitmap));
                break;

            case 10003:         // 相册
                // A cancelled pick delivers null data, which ends this branch early.
                if (data == null) { // 选择图片不然就报错
                    return;
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.parse("file:///" + UriUtils.getFilePath(this, data.getData())); // 文件路径
                }
                else {
                    uri = data.getData(); // 文件路径
                }

                if (uri != null) {
                    try {
                        // The full-size bitmap loaded from the path is passed to correctRotation
                        // together with the compressed 200x200 copy decoded from the uri stream.
                        // The corrected bitmap is the one that is saved, uploaded and shown.
                        String path = PathUtils.getPath(this, uri);

                        Bitmap fullSizeBitmap = BitmapUtils.loadBitmap(path);

                        final Bitmap source = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                        final Bitmap target = compressBitmap(source);

                        Bitmap finalBitmap = BitmapUtils.correctRotation(fullSizeBitmap, target);

                        File newFile = saveBitmapToFile(finalBitmap);
                        uploadHeadImage(newFile);

                        userIcon.setImageBitmap(finalBitmap);
                    }
                    catch (FileNotFoundException e) {
                        // Reached when openInputStream cannot open the uri; nothing is saved or
                        // uploaded and the icon keeps its old image.
                        e.printStackTrace();
                    }

                }
                else {
                    Toast.makeText(this, "没有得到相册图片", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Uploads the file as a multipart part named "file" along with the token and uid. On success
     * it stores the rebuilt portrait URL in the cached user row and broadcasts
     * "action.refreshHeadInfo", even when no row was updated.
     */
    private void uploadHeadImage(final File newFile) {

        // saveBitmapToFile returns null when the cache directory is unavailable or the save
        // failed.
        if (newFile == null) {
            return;
        }

        final String access_token = UserStore.INSTANCE.getAccessToken();
        Integer uId = Integer.parseInt(UserStore.INSTANCE.getUid());
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newFile);
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", newFile.getName(), fileRequestBody);

        Observable observable = RetrofitFactory.getApiService()
                .editHead(access_token, uId, file);

        BaseObserver<EditHeadResultBean> baseObserver = new BaseObserver<EditHeadResultBean>(this) {

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);

                Log.d(TAG, "onHandleError code = " + code);
                ToastHelper.showMidToast(WeikeMyInfoActivity.this,
                        getString(R.string.change_head_fail));
            }

            @Override
            protected void handleResult(EditHeadResultBean editHeadResultBean) {
                Log.d(TAG, "onHandleSuccess editHeadResultBean = " + editHeadResultBean);

                RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(WeikeMyInfoActivity.this);
                List<UserEntity> userEntities = db.userDao().getAll();

                if (userEntities != null && userEntities.size() > 0) {

                    if (editHeadResultBean != null) {
                        UserEntity user = userEntities.get(0);

                        // Keeps only the file name from the returned URL and prefixes
                        // PORTRAIT_URL, the same rebuild that loadUserInfo uses.
                        String portraitUrl = editHeadResultBean.getPortraitUrl();
                        portraitUrl = portraitUrl.substring(portraitUrl.lastIndexOf("/") + 1);
                        portraitUrl = PORTRAIT_URL + portraitUrl;
                        user.setPortraitUrl(portraitUrl);

                        db.userDao().clearTable();
                        db.userDao().insert(user);
                    }
                }

                Intent intent = new Intent();
                intent.setAction("action.refreshHeadInfo");
                sendBroadcast(intent);
            }
        };

        observable.compose(RxSchedulers.applySchedulers()).subscribe(baseObserver);
    }

    /**
     * Writes the bitmap as JPEG to head_img.jpg in the external cache directory, overwriting the
     * previous file each time. Returns null if the directory cannot be ensured or the save fails.
     */
    private File saveBitmapToFile(final Bitmap bitmap) {
        final String cacheDirPath = getExternalCacheDir().toString() + "/";
        final boolean cacheDirReady = DirUtils.ensureDir(cacheDirPath);

        String fullPath = null;
        File newFile = null;
        if (cacheDirReady) {
            String fileName = "head_img.jpg";
            StringBuffer filePathSB = new StringBuffer();
            filePathSB.append(cacheDirPath);
            filePathSB.append(fileName);
            fullPath = filePathSB.toString();

            // JPEG以图像质量来压缩,  PNG无损
            final boolean saved = BitmapUtils.saveBitmap(bitmap, fullPath, Bitmap.CompressFormat.JPEG);
            if (saved) {
                newFile = DirUtils.toFile(fullPath);
            }
        }

        return newFile;
    }

    /**
     * Scales the image to a fixed 200x200, ignoring its aspect ratio, and lowers the JPEG quality
     * until the encoded size is at most 100 whole KB. Those bytes are then decoded back into a
     * bitmap.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {

        // 目标宽，高
        int width = 200;
        int height = 200;

        // 压缩
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        // Bitmap -> Stream
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        int quality = 100;

        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while ( (os.toByteArray().length / 1024) > 100) {
            os.reset();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            quality -= 10;
        }

        // Stream -> Bitmap
        return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, null);
    }
}
