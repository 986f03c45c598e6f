/*
 * Captures a page image from a live camera frame or from a gallery pick, crops it to an on-screen
 * frame, and returns the saved JPEG path to the caller. onCreate asks for storage and camera
 * permissions, and initData runs only after they are granted; it reads the folder and page extras
 * and wires the views. A shutter tap grabs one preview frame, converts it on a worker thread and
 * hands it to processBitmap, which also receives gallery images from onActivityResult.
 * processBitmap shows the result in cropImageView. Confirming runs cropAndSave, which writes
 * crop<page>.jpg under the external cache folder and finishes with the path in the "image_path"
 * extra.
 */
package com.zenvavia.aiwriter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.camera.BitmapCallback;
import com.zenvavia.aiwriter.camera.CameraHolder;
import com.zenvavia.aiwriter.camera.CameraPreview;
import com.zenvavia.aiwriter.camera.CropImageView;
import com.zenvavia.aiwriter.camera.UriUtils;
import com.zenvavia.aiwriter.user.bitmap.PermissionHelper;
import com.zenvavia.aiwriter.util.BitmapUtils;
import com.zenvavia.aiwriter.util.DirUtils;
import com.zenvavia.aiwriter.util.PathUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class CameraActivity extends Activity implements View.OnClickListener {

  private CameraPreview cameraPreview;
  private LinearLayout previewLayout;
  private View optionLayout;
  private View resultLayout;
  private ImageView cropView;
  private CropImageView cropImageView;
  /**
   * Size of the crop frame view, read 500 ms after initViews. Both stay 0 until then, and they
   * define the right and bottom edges of processBitmap's crop rectangle.
   */
  private float cropWidth;
  private float cropHeight;
  /**
   * Latest crop result. For camera shots it is written off the UI thread and then read on the UI
   * thread when it is shown.
   */
  private Bitmap croppedBitmap;
  /**
   * Read from the "WeiKeFolder" and "CurPageIndex" extras in initData, with the page defaulting to
   * 0. Together they name the output file in cropAndSave.
   */
  private String folderName;
  private int curPageIndex;

  /**
   * Passed to PermissionHelper, so the answer comes back through onRequestPermissionsResult.
   */
  private final int permissionRequestCode = 19;
  private boolean permissionToastShown = true; //是否显示权限设置的 Toast（只显示一次）

  /**
   * Lets the caller read the saved path from the result intent. It returns "" only for a null
   * intent; an intent without the extra still yields null.
   */
  public static String getImagePath(Intent data) {
    return data != null ? data.getStringExtra("image_path") : "";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.weike_camera);
    // When the helper returns true, initData runs at once. Otherwise setup waits for
    // onRequestPermissionsResult to report every permission granted.
    if (PermissionHelper.requestPermissions(this, permissionRequestCode,
        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"}))
      initData();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // A single denied permission clears this flag, and the activity then finishes instead of
    // initialising.
    boolean granted = true;
    for (int i = 0; i < permissions.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//权限没有授予
        if (!ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this, permissions[i]) && permissionToastShown) {//权限被彻底拒绝了
          Toast.makeText(CameraActivity.this, "请手动打开该应用需要的权限", Toast.LENGTH_SHORT).show();
          // Clearing the flag limits the manual-settings toast to one per result, even when
          // several permissions were permanently denied. It is set back to true after the loop for
          // the next request.
          permissionToastShown = false;
        }
        granted = false;
      }
    }
    permissionToastShown = true;
    if (granted) {
      Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
      initData();
    } else {
      Log.d("onRequestPermission", "onRequestPermissionsResult: 有权限不允许");
      finish();
    }
  }


  private void initData() {
    Intent intent = getIntent();
    folderName = intent.getStringExtra("WeiKeFolder");
    curPageIndex = intent.getIntExtra("CurPageIndex", 0);
    initViews();
    setListeners();
  }

  private void  initViews() {
    previewLayout = findViewById(R.id.layout_preview);
    cameraPreview = findViewById(R.id.camera_preview);
    cropView = findViewById(R.id.iv_camera_crop);
    optionLayout = findViewById(R.id.ll_camera_option);
    resultLayout = findViewById(R.id.ll_camera_result);
    cropImageView = findViewById(R.id.crop_image_view);

    //加载延迟，大致 500毫秒 就可以了，确保在预览层加载问题，以至于无法正确地拿到预览层的宽高
    new Handler().postDelayed(new Runnable() {
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            cropWidth = cropView.getWidth();
            cropHeight = cropView.getHeight();
            cameraPreview.setVisibility(View.VISIBLE);
          }
        });
      }
    }, 500);
  }

  private void setListeners() {
    cameraPreview.setOnClickListener(this);
    findViewById(R.id.btn_photo_album).setOnClickListener(this);
    findViewById(R.id.iv_camera_close).setOnClickListener(this);
    findViewById(R.id.iv_camera_take).setOnClickListener(this);
    findViewById(R.id.iv_camera_result_ok).setOnClickListener(this);
    findViewById(R.id.iv_camera_result_cancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.camera_preview:
        cameraPreview.focus();
        break;
      case R.id.iv_camera_close:
        finish();
        break;
      case R.id.iv_camera_take:
        takePhoto();
        break;
      case R.id.iv_camera_result_ok:
        cropAndSave();
        break;
      case R.id.iv_camera_result_cancel:
        // Cancel undoes takePhoto: it re-enables the preview view, restarts the camera preview
        // that the one-shot callback stopped, and swaps the layouts back.
        cameraPreview.setEnabled(true);
        cameraPreview.startPreview();
        showCameraPreview();
        break;
      case R.id.btn_photo_album:

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 评论: 我们把 intent 参数一致设置为 "image/*" 这个mime 类型. 这样选择菜单只显示可以选择图像的应用.
        startActivityForResult(intent, 20);
        break;
    }
  }

  // 拍摄
  private void takePhoto() {
    // The preview stays disabled while a frame is captured and reviewed; only the cancel button
    // re-enables it.
    cameraPreview.setEnabled(false);

    final Camera camera = CameraHolder.getCamera();
    // The one-shot callback delivers just the next preview frame, so one tap yields one image.
    camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(final byte[] data, Camera camera) {
        // data is nv21, a byte array of raw data returned in the onPreviewFrame() method.
        // The previewSize contains the width and height of the frame.
        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        // Stopping the preview freezes the camera while the user reviews the crop.
        camera.stopPreview();
        // NV21 conversion and cropping run on a new thread; processBitmap posts its view changes
        // back with runOnUiThread.
        new Thread(new Runnable() {
          @Override
          public void run() {

            int width = previewSize.width;
            int height = previewSize.height;

            Bitmap bitmap = BitmapUtils.nv21ToBitmap(data, width, height);
            processBitmap(bitmap, true);
          }
        }).start();
      }
    });
  }

  private void processBitmap(Bitmap bitmap, Boolean isCamera) {
    // Crop rectangle as fractions of the preview. Example: preview 1080x1920, crop frame top 200,
    // size 1080x1200 gives left 0, top ≈0.104, right 1.0, bottom ≈0.729. On a 1000x2000 bitmap the
    // crop is x 0, y 208, 1000x1250.
    float left = 0, top = cropView.getTop(), right = cropWidth, bottom = top + cropHeight;

    // 计算crop的区域
    float leftPercent = left / cameraPreview.getWidth(),
        topPercent = top / cameraPreview.getHeight(),
        rightPercent = right / cameraPreview.getWidth(),
        bottomPercent = bottom / cameraPreview.getBottom();

    // Gallery images are not cut; the whole bitmap is scaled by the smaller of the two crop
    // fractions. With fractions 1.0 wide and 0.625 high, the scale is 0.625, so a 1000x2000 image
    // becomes 625x1250.
    if (!isCamera) {
      float cropPercentX = rightPercent - leftPercent;
      float cropPercentY = bottomPercent - topPercent;
      Matrix mtx = new Matrix();
      if (cropPercentX > cropPercentY) {
        mtx.postScale(cropPercentY, cropPercentY);
      } else {
        mtx.postScale(cropPercentX, cropPercentX);
      }
      croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
    } else {
      // Camera frames are cut to the same fractions of the bitmap's size, and each int cast
      // truncates toward zero.
      croppedBitmap = Bitmap.createBitmap(bitmap,
              (int) (bitmap.getWidth() * leftPercent), (int) (bitmap.getHeight() * topPercent),
              (int) (bitmap.getWidth() * (rightPercent - leftPercent)), (int) (bitmap.getHeight() * (bottomPercent - topPercent)));
    }

    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        int width = cropView.getWidth();
        int height = cropView.getHeight();

        // A portrait crop frame gives the result view swapped dimensions, shifted by the dp80
        // dimension. With a 1080x1200 frame and dp80 at 200 px, the view becomes 1000 wide and
        // 1280 high.
        if (width < height) {
          height = cropView.getWidth();
          height += (int) CameraActivity.this.getResources().getDimension(R.dimen.dp80);
          width = cropView.getHeight();
          width -= (int) CameraActivity.this.getResources().getDimension(R.dimen.dp80);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        cropImageView.setLayoutParams(lp);

        showCropResult();

        cropImageView.setImageBitmap(croppedBitmap);
      }
    });
  }

  /**
   * Hides the camera, frame and shutter controls and shows the crop view with its confirm and
   * cancel buttons. showCameraPreview reverses every one of these and also refocuses.
   */
  private void showCropResult() {
    cropView.setVisibility(View.GONE);
    cameraPreview.setVisibility(View.GONE);
    optionLayout.setVisibility(View.GONE);

    cropImageView.setVisibility(View.VISIBLE);
    resultLayout.setVisibility(View.VISIBLE);
  }

  private void showCameraPreview() {
    cropView.setVisibility(View.VISIBLE);
    cameraPreview.setVisibility(View.VISIBLE);
    optionLayout.setVisibility(View.VISIBLE);

    cropImageView.setVisibility(View.GONE);
    resultLayout.setVisibility(View.GONE);

    cameraPreview.focus();
  }

  private void cropAndSave() {
    cropImageView.cropImage(new BitmapCallback() {
      @Override
      public void onBitmapReady(Bitmap bitmap) {
        // A null crop shows a toast and calls finish(); nothing is saved.
        if (bitmap == null) {
          Toast.makeText(CameraActivity.this.getApplicationContext(), CameraActivity.this.getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();

          finish();
          return;
        }

        // The output path is <external cache>/<folderName>/crop<curPageIndex>.jpg. For folder "a"
        // and page 2 the name ends in /a/crop2.jpg.
        String dirName = CameraActivity.this.getExternalCacheDir().toString() + "/" + folderName + "/";
        if (DirUtils.ensureDir(dirName)) {
          StringBuffer buf = new StringBuffer();
          buf.append(dirName);
          buf.append("crop");
          buf.append(curPageIndex);
          buf.append(".jpg");

          // Only a successful save sets the result and finishes. If the directory or the save
          // fails, the activity stays open with no message.
          if (BitmapUtils.saveBitmap(bitmap, buf.toString(), Bitmap.CompressFormat.JPEG)) {
            Intent result = new Intent();
            result.putExtra("image_path", buf.toString());
            setResult(NewWeikeActivity.RESULT_PAGE_PHOTO, result);
            finish();
          }
        }
      }
    }, true);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // cameraPreview is assigned only in initViews, which waits for permissions, so it can still be
    // null here.
    if (cameraPreview != null) {
      cameraPreview.startShakeDetection();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (cameraPreview != null) {
      cameraPreview.stopShakeDetection();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 确认是返回正确
    if (resultCode != RESULT_OK) { //-1表示成功，0表示失败
      return;
    }
    if (requestCode == 20 && data != null) {
      Uri uri;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        //小于7.0的时候，就直接解析Uri值得到相应的路径
        uri = Uri.parse("file:///" + UriUtils.getFilePath(this, data.getData()));
      } else {
        // On Android 7.0 and later the picker's URI is used as returned.
        uri = data.getData();
      }
      if (uri != null) {
        InputStream inputStream;
        try {
          // The bitmap is decoded from the content stream. It is then passed, together with a
          // second decode from the resolved file path, to correctOrientation.
          String path = PathUtils.getPath(this, uri);
          inputStream = getContentResolver().openInputStream(uri);
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
          bitmap = BitmapUtils.correctOrientation(BitmapUtils.decodeFile(path), bitmap);
          // This runs on the UI thread, unlike the camera path, and takes processBitmap's scaling
          // branch.
          processBitmap(bitmap, false);


        } catch (FileNotFoundException e) {
          // A missing file is only logged, and the screen keeps showing the live preview.
          e.printStackTrace();
        }
      } else {
        Toast.makeText(this, "没有得到相册图片", Toast.LENGTH_LONG).show();
      }
    }
  }
}
