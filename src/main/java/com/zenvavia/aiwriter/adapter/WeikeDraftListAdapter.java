/*
 * Lists the user's draft micro-classes, each with play and delete actions. Delete asks for
 * confirmation in a dialog, calls the server through MicroClassApi, and on success asks
 * WeikeDraftListActivity to reload the list. Play looks up the local Room record for the class.
 * When its video file exists, play opens WeikeEditVideoActivity directly. Otherwise it downloads
 * the video through OssTransferHelper with a progress dialog, stores the local path, and then
 * opens the editor.
 */
package com.zenvavia.aiwriter.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.WeikeDraftListActivity;
import com.zenvavia.aiwriter.activity.WeikeEditVideoActivity;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.api.microclass.MicroClassApi;
import com.zenvavia.aiwriter.media.RecordVideoHelper;
import com.zenvavia.aiwriter.model.MicroClassGetAppInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.room.bean.WeikeLocalEntity;
import com.zenvavia.aiwriter.storage.OssTransferHelper;
import com.zenvavia.aiwriter.util.TimeFormat;
import com.zenvavia.aiwriter.widget.CommDialog;
import com.zenvavia.aiwriter.widget.LoadingDialog;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

public class WeikeDraftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WeikeEntity> weikeList;
    /**
     * Typed as the concrete activity because the adapter needs its fragment manager for the dialog
     * and its refreshList after a delete.
     */
    private WeikeDraftListActivity activity;

    public WeikeDraftListAdapter(WeikeDraftListActivity activity, List<WeikeEntity> weikeList) {
        this.activity = activity;
        this.weikeList = weikeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.weike_draft_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WeikeEntity weike = weikeList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(activity).load(weike.getVideoImg()).into(viewHolder.thumbnail);
        viewHolder.classNameView.setText(weike.getClassName());
        viewHolder.publishDateView.setText(TimeFormat.formatDate(weike.getModifyTime()));
        viewHolder.gradeNameView.setText(weike.getGradeName());
        if (weike.getGradeName() == null) {
            viewHolder.gradeNameView.setVisibility(View.GONE);
        } else {
            viewHolder.gradeNameView.setVisibility(View.VISIBLE);
        }
        viewHolder.subjectNameView.setText(weike.getSubjectName());
        if (weike.getSubjectName() == null) {
            viewHolder.subjectNameView.setVisibility(View.GONE);
        } else {
            viewHolder.subjectNameView.setVisibility(View.VISIBLE);
        }
        // Draft durations are in milliseconds and are cut to whole seconds by integer division, so
        // "95400" becomes 95 before formatting. Integer.parseInt throws on a null or non-numeric
        // value.
        String videoTimeStr = "" + (Integer.parseInt(weike.getVideoTime()) / 1000);
        viewHolder.publishTimeView.setText(TimeFormat.formatDuration(Long.parseLong(videoTimeStr)));

        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playWeike(weike);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button has no listener; only the right one deletes, using the class id
                // captured at bind time.
                CommDialog.Builder builder = new CommDialog.Builder();
                builder.setTitle("删除草稿").setMessage("是否将当前草稿删除")
                        .setLeftButton("不删除", null)
                        .setRightButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                deleteWeike(weike.getClassId());
                                dialogInterface.dismiss();
                            }
                        });
                builder.create().showDialog(activity.getSupportFragmentManager());
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumb_nail);
            classNameView = v.findViewById(R.id.className);
            publishDateView = v.findViewById(R.id.publish_date);
            gradeNameView = v.findViewById(R.id.grade_name);
            subjectNameView = v.findViewById(R.id.subeject_name);
            publishTimeView = v.findViewById(R.id.publish_time);
            playButton = v.findViewById(R.id.play);
            deleteButton = v.findViewById(R.id.delete);
        }

        ImageView thumbnail;
        TextView classNameView;
        TextView publishDateView;
        TextView gradeNameView;
        TextView subjectNameView;
        TextView publishTimeView;
        ImageView playButton;
        ImageView deleteButton;

    }

    @Override
    public int getItemCount() {
        return weikeList.size();
    }

    public void deleteWeike(String classId) {
        // The Observable is composed with the shared schedulers before subscribing. The two
        // overrides handle a successful reply and an error code.
        Observable observable = MicroClassApi.deleteMicroClass(classId);
        BaseObserver<MicroClassGetAppInfo> observer = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleResult(MicroClassGetAppInfo microClassGetAppInfo) {
                Log.d("WeikeDraftListAdapter", "onHandleSuccess userInfo = " + microClassGetAppInfo);
                // The adapter does not remove the item itself; the activity reloads the list so
                // the deleted draft drops out.
                activity.refreshList();
            }

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("WeikeDraftListAdapter", "onHandleError code = " + code);
                // On failure the draft stays in the list, and a toast follows the base error
                // handling.
                Toast.makeText(activity,"删除失败！",Toast.LENGTH_SHORT).show();
            }

        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
    }

    private void playWeike(final WeikeEntity weike) {
        boolean needDownloadWeike = true;
        RoomAiWriterDatabase roomAiWriterDatabase = RoomAiWriterDatabase.getInstance(activity);
        WeikeLocalEntity weikeLocal = roomAiWriterDatabase.weikeLocalDao().getWeike(weike.getClassId());
        // A download is needed when there is no local record, its path is empty, or the file no
        // longer exists on disk.
        if (weikeLocal == null || TextUtils.isEmpty(weikeLocal.getVideoLocalPath()) || !new File(weikeLocal.getVideoLocalPath()).exists()) {
            needDownloadWeike = true;
        } else {
            needDownloadWeike = false;
        }
        if (!needDownloadWeike) {
            // Both "weike" and "delete_weike" carry the class id, alongside the local video path.
            Intent intent = new Intent(activity, WeikeEditVideoActivity.class);
            WeikeLocalEntity weikeLocalEntity = roomAiWriterDatabase.weikeLocalDao().getWeike(weike.getClassId());
            intent.putExtra("video_path", weikeLocalEntity.getVideoLocalPath());
            intent.putExtra("weike", weike.getClassId());
            intent.putExtra("delete_weike", weike.getClassId());
            activity.startActivity(intent);
        } else {
            // The record is read again before downloading. If it now points to an existing file,
            // the editor opens without a download.
            WeikeLocalEntity recheckedLocal = roomAiWriterDatabase.weikeLocalDao().getWeike(weike.getClassId());
            if (recheckedLocal == null || TextUtils.isEmpty(recheckedLocal.getVideoLocalPath()) || !new File(recheckedLocal.getVideoLocalPath()).exists()) {
                final String videoUrl = weike.getVideoUrl();
                // With an empty video URL nothing happens: no dialog, no download and no message.
                if (!TextUtils.isEmpty(videoUrl)) {
                    // The file name extracted from the URL names both the local destination in the
                    // temporary directory and the storage key.
                    final String destVideoPath = RecordVideoHelper.getMp3TmpDir(activity) + OssTransferHelper.extractFileName(videoUrl);
                    String mp4FileName = OssTransferHelper.extractFileName(videoUrl);
                    String mp4Key = OssTransferHelper.buildVideoKey(mp4FileName);
                    // The loading dialog opened here is closed in both onSuccess and onError. A
                    // failed download only closes it and shows no message.
                    LoadingDialog.showLoading(activity, 0, activity.getString(R.string.label_edit_note_downloading));
                    OssTransferHelper.downloadVideo(mp4Key, destVideoPath, new OssTransferHelper.DownloadCallback() {
                        @Override
                        public void onSuccess(final String localFilePath) {
                            // The dialog is closed before the record is written and the editor is
                            // started.
                            LoadingDialog.dismissLoading();

                            WeikeLocalEntity weikeLocalEntity = new WeikeLocalEntity(weike.getClassId());
                            weikeLocalEntity.setClassName(weike.getClassName());
                            weikeLocalEntity.setSubjectId(weike.getSubjectId());
                            weikeLocalEntity.setGradeId(weike.getGradeId());
                            weikeLocalEntity.setVideoTime(weike.getVideoTime());
                            weikeLocalEntity.setStatus(weike.getStatus());
                            weikeLocalEntity.setVideoUrl(weike.getVideoUrl());
                            weikeLocalEntity.setVideoLocalPath(localFilePath);

                            // An existing record is updated and a missing one is inserted. Either
                            // way, the next play finds this path and skips the download.
                            if (roomAiWriterDatabase.weikeLocalDao().getWeike(weike.getClassId()) != null) {
                                roomAiWriterDatabase.weikeLocalDao().update(weikeLocalEntity);
                            } else {
                                roomAiWriterDatabase.weikeLocalDao().insert(weikeLocalEntity);
                            }
                            Intent intent = new Intent(activity, WeikeEditVideoActivity.class);
                            intent.putExtra("video_path", localFilePath);
                            intent.putExtra("weike", weike.getClassId());
                            intent.putExtra("delete_weike", weike.getClassId());
                            activity.startActivity(intent);


                        }

                        @Override
                        public void onProgress(int progress) {
                            // Progress arrives as an integer and is shown as text such as "42%".
                            LoadingDialog.updateProgress(activity, progress + "%");
                        }

                        @Override
                        public void onError() {
                            // A failed download only closes the dialog and leaves the list as it
                            // was.
                            LoadingDialog.dismissLoading();

                        }
                    });
                }
            } else {
                // Same launch as the direct path, using the file of the rechecked record.
                Intent intent = new Intent(activity, WeikeEditVideoActivity.class);
                intent.putExtra("video_path", recheckedLocal.getVideoLocalPath());
                intent.putExtra("weike", weike.getClassId());
                intent.putExtra("delete_weike", weike.getClassId());
                activity.startActivity(intent);

            }
        }
    }

}
