/*
 * Shows a full-width bottom share dialog for a list of pen strokes and starts rendering a video
 * for the chosen target. Once saved, it registers the video in the media store and asks the user
 * to open the target app. The static context and platformName are written by showSharePopup's
 * click handlers and read later by notifyVideoSaved, showPlatformHintDialog and
 * insertVideoIntoMediaStore, so a popup must have been shown before a save is reported.
 * notifyVideoSaved posts its work to the main looper, so the dialogs, toasts and media-store
 * insert run on the main thread whichever thread calls it.
 */
package com.zenvavia.aiwriter.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.CirclePgBar;
import com.zenvavia.aiwriter.widget.ProgressHelper;
import com.zenvavia.lib.pen.model.PenStroke;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VideoShareHelper {
    /**
     * Replaced on every showSharePopup call and used by all later toasts, dialogs and the content
     * resolver, so a save notification uses whichever context was passed last.
     */
    private static Context context;
    // Platform chosen for sharing; null means the video is only saved
    private static String platformName;

    /**
     * showTen must be non-null because it is unboxed by the if below. Every button reuses the same
     * pattern: record the target, show a progress circle starting at 0, dismiss the sheet, then
     * render a private copy of the strokes.
     */
    public static void showSharePopup(Context context, final ArrayList<PenStroke> strokes,Boolean showTen,final int pageCount) {
        VideoShareHelper.context = context;
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_video_pop, null);

        dialog.setContentView(contentView);
        // The inflated view's layout params are widened to the screen width, and the window is
        // pinned to the bottom, so the dialog appears as a full-width bottom sheet.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        contentView.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the shared target that showPlatformHintDialog reads after the video
                // is saved.
                platformName = Wechat.NAME;
                CirclePgBar circlePgBar = ProgressHelper.showCircleProgress(context, 0);
                dialog.dismiss();
                // Gets the progress circle before dismissing so progress stays visible after the
                // sheet closes. The renderer receives a copy, so later changes to the caller's
                // list do not reach it.
                StrokeToVideo.getInstance().renderStrokesToFrames(copyStrokes(strokes), context, circlePgBar,pageCount);
            }
        });
        contentView.findViewById(R.id.share_wechat_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                platformName = WechatMoments.NAME;
                CirclePgBar circlePgBar = ProgressHelper.showCircleProgress(context, 0);
                dialog.dismiss();
                StrokeToVideo.getInstance().renderStrokesToFrames(copyStrokes(strokes), context, circlePgBar,pageCount);
            }
        });
        contentView.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                platformName = QQ.NAME;
                CirclePgBar circlePgBar = ProgressHelper.showCircleProgress(context, 0);
                dialog.dismiss();
                StrokeToVideo.getInstance().renderStrokesToFrames(copyStrokes(strokes), context, circlePgBar,pageCount);
            }
        });
        contentView.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                platformName = SinaWeibo.NAME;
                CirclePgBar circlePgBar = ProgressHelper.showCircleProgress(context, 0);
                dialog.dismiss();
                StrokeToVideo.getInstance().renderStrokesToFrames(copyStrokes(strokes), context, circlePgBar,pageCount);
            }
        });
        contentView.findViewById(R.id.share_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                platformName = Email.NAME;
                CirclePgBar circlePgBar = ProgressHelper.showCircleProgress(context, 0);
                dialog.dismiss();
                StrokeToVideo.getInstance().renderStrokesToFrames(copyStrokes(strokes), context, circlePgBar,pageCount);
            }
        });
        contentView.findViewById(R.id.share_normal_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null target means a successful save shows only a toast, with no hint dialog.
                platformName = null;
                CirclePgBar circlePgBar = ProgressHelper.showCircleProgress(context, 0);
                dialog.dismiss();
                // Unlike every other button, this one renders through renderStrokesPerPage instead
                // of renderStrokesToFrames.
                StrokeToVideo.getInstance().renderStrokesPerPage(copyStrokes(strokes), context, circlePgBar,pageCount);
            }
        });
        // When showTen is false, this button gets no listener, and its icon and label are swapped
        // to the disabled drawable and colour.
        if (showTen){
            contentView.findViewById(R.id.share_ten).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    platformName = null;
                    CirclePgBar circlePgBar = ProgressHelper.showCircleProgress(context, 0);
                    dialog.dismiss();
                    StrokeToVideo.getInstance().renderStrokesToFrames(copyStrokes(strokes), context, circlePgBar,pageCount);
                }
            });
        }else {
            ImageView iv = contentView.findViewById(R.id.iv_tenvideo);
            iv.setBackground(context.getResources().getDrawable(R.drawable.share_ten_unuse));
            TextView tv=contentView.findViewById(R.id.tv_tenvideo);
            tv.setTextColor(context.getResources().getColor(R.color.connect_pen_tip_low_battery));
        }
    }

    /**
     * Shallow copy: the list is new, but the PenStroke objects are shared with the caller.
     */
    private static ArrayList<PenStroke> copyStrokes(ArrayList<PenStroke> list) {
        ArrayList<PenStroke> strokes = new ArrayList<>();
        strokes.addAll(list);
        return strokes;
    }

    /**
     * The view is inflated first, but a null target returns with only a toast, before any dialog
     * is created. If the target matches none of the four branches, the hint text keeps the
     * layout's own text.
     */
    private static void showPlatformHintDialog() {
        final View view = View.inflate(context, R.layout.select_platform, null);
        View btn = view.findViewById(R.id.btn_go_share);
        View close = view.findViewById(R.id.btn_close);
        TextView tv = view.findViewById(R.id.tv_text_2);
        if (platformName == null){ToastHelper.showMidToast(context,"视频保存成功");return;}
        if (platformName.equals(Wechat.NAME)||platformName.equals(WechatMoments.NAME)){tv.setText("请打开微信上传视频来分享");
        }else if (platformName.equals(QQ.NAME)){tv.setText("请打开qq上传视频来分享");
        }else if (platformName.equals(SinaWeibo.NAME)){tv.setText("请打开微博上传视频来分享");
        }else if (platformName.equals(Email.NAME)){tv.setText("请打开邮箱上传视频来分享");}
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // platformName is static and may be replaced by a later popup while this dialog is
                // open, so it is checked again at click time.
                if (platformName == null){ToastHelper.showMidToast(context,"视频保存成功");dialog.dismiss();return;}
                if (platformName.equals(Wechat.NAME)||platformName.equals(WechatMoments.NAME)){
                    // If the package is missing, a toast is shown and the method returns without
                    // dismissing, so the dialog stays open.
                    if (!isPackageInstalled(context,"com.tencent.mm")){ToastHelper.showMidToast(context,"请先下载微信");return;}
                    // Starts a specific launcher activity of the package as a new task, because
                    // the context may not be an activity.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    context.startActivity(intent);
                }else if (platformName.equals(QQ.NAME)){
                    try{
                        PackageManager packageManager = context.getPackageManager();
                        // For a package with no launch intent this returns null, the start then
                        // fails, and the catch shows a download toast instead. The event below is
                        // still tracked and the dialog still dismissed.
                        intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                        context.startActivity(intent);
                    }catch (Exception e){ToastHelper.showMidToast(context,"请先下载qq");e.printStackTrace();}
                }else if (platformName.equals(SinaWeibo.NAME)){
                    try{
                        PackageManager packageManager = context.getPackageManager();
                        intent = packageManager.getLaunchIntentForPackage("com.sina.weibo");
                        context.startActivity(intent);
                    }catch (Exception e){ToastHelper.showMidToast(context,"请先下载微博");e.printStackTrace();}
                }else if (platformName.equals(Email.NAME)){
                    Uri uri = Uri.parse("mailto:share@mail.example");
                    String[] email = {"share@mail.example"};
                    // SENDTO with a mailto URI limits the chooser to email apps; the saved video
                    // itself is not attached.
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra(Intent.EXTRA_CC, email);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分");
                    intent.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分");
                    context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                }
                // Runs after every branch that did not return early, including ones whose launch
                // failed inside a catch.
                StatService.trackCustomKVEvent(null,"noteShare",null);
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null path means the save failed and only a failure toast is shown. Otherwise the hint
     * dialog is shown, then the file is added to the media store.
     */
    public static void notifyVideoSaved(final String path) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    showPlatformHintDialog();
                    // Runs on the main thread, so on API 29 and later the whole file copy below
                    // blocks it.
                    insertVideoIntoMediaStore(path);
                } else {
                    ToastHelper.showMidToast(context, "视频保存失败");
                }
            }
        });
    }

    private static void insertVideoIntoMediaStore(String path) {
        File video = new File(path);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = buildVideoContentValues(video, System.currentTimeMillis());
        // On API 29 and later this entry is created without a file path, and its content is filled
        // in by the copy below. On earlier versions the DATA column already points it at the
        // existing file.
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // From API 29 the media store takes no path: the video is written into the new entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // try-with-resources closes the stream even when the copy fails. An IOException is
            // only printed, leaving the entry inserted.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(video.toPath(), out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * startTime is in milliseconds; the added and modified dates are derived by integer division,
     * e.g. 12345678 ms gives 12345 s.
     */
    private static ContentValues buildVideoContentValues(File video, long startTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, video.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, startTime);
        // The added and modified dates are in seconds, the date taken in milliseconds.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, startTime / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, startTime / 1000);
        // Before API 29 the media store entry points at the file just written by its path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Only older versions accept the absolute path column; newer versions get the bytes
            // through the content URI instead.
            values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        }
        // Read from the file at build time; File.length() returns 0 if the file does not exist.
        values.put(MediaStore.Video.Media.SIZE, video.length());
        return values;
    }
    //检测本地是否安装某个应用
    private static boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package with flag 0 and compares names exactly. A null list, or no
        // match, gives false.
        List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
        if (null != packageList) {
            for (PackageInfo info:packageList) {
                if (info.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
