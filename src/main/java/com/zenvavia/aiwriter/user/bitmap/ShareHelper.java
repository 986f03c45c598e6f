/*
 * Builds a bottom-anchored sharing sheet and routes each of its buttons to one action, then closes
 * the sheet. Five buttons hand a platform constant to shareToPlatform. That method configures a
 * OnekeyShare and shares the image whose path is held in ShareExportUtil.shareImagePath. The
 * remaining two buttons call ShareExportUtil to save that image to the gallery or to build a PDF
 * from the supplied path list. Both export buttons show a centred toast only when the export
 * reports success.
 */
package com.zenvavia.aiwriter.user.bitmap;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvavia.aiwriter.R;
import com.tencent.stat.StatService;

import java.util.ArrayList;

/**
 * 分享面板助手：底部弹出框，支持分享到微信、朋友圈、QQ、微博、邮件，以及保存图片和导出PDF
 */
public class ShareHelper {

    /**
     * 显示分享面板对话框
     * @param context 上下文
     * @param pathList 导出 PDF 使用的图片路径列表
     */
    public static void showShareDialog(final Context context, final ArrayList<String> pathList) {
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_pop, null);

        dialog.setContentView(contentView);
        // The layout params exist only after setContentView has attached the view to the dialog
        // window. Reading them before that call would give null and fail on the next line.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Stretches the sheet to the full screen width in pixels so that the bottom-anchored panel
        // spans edge to edge.
        params.width = dm.widthPixels;
        contentView.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        contentView.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(context, Wechat.NAME);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.share_wechat_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(context, WechatMoments.NAME);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(context, QQ.NAME);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(context, SinaWeibo.NAME);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.share_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(context, Email.NAME);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.share_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not saving succeeds; a false result simply
                // shows no message.
                boolean result = ShareExportUtil.saveShareImageToGallery(context);
                if (result) {
                    ToastHelper.showMidToast(context, context.getString(R.string.save_img_success));
                }
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.share_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pathList is captured when the sheet is opened and is passed unchanged to the PDF
                // export on click.
                boolean result = ShareExportUtil.exportPdf(context, pathList);
                if (result) {
                    ToastHelper.showMidToast(context, context.getString(R.string.save_pdf_success));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 分享图片到指定平台
     * @param context 上下文
     * @param platformName 平台名称（由SDK定义的常量）
     */
    public static void shareToPlatform(Context context, String platformName) {
        // 统计分享事件
        StatService.trackCustomKVEvent(null, "noteShare", null);

        OnekeyShare oks = new OnekeyShare();
        // A null name leaves the platform unset, so the choice of target is left to OnekeyShare.
        if (platformName != null) {
            oks.setPlatform(platformName);
        }

        oks.disableSSOWhenAuthorize();

        // QQ 分享不设置标题和文本
        if (!QQ.NAME.equals(platformName)) {
            // Every platform except QQ.NAME gets the same fixed title and text, with no title
            // link.
            oks.setTitle("爱笔记分享");
            oks.setTitleUrl(null);
            oks.setText("爱笔记分享");
        }

        // The image is read from a static field at share time, so it must already have been
        // written by ShareExportUtil. Otherwise the share carries whatever path that field holds.
        String imagePath = ShareExportUtil.shareImagePath;
        Log.d("ShareHelper", "path = " + imagePath);
        oks.setImagePath(imagePath);
        oks.show(context);
    }
}
