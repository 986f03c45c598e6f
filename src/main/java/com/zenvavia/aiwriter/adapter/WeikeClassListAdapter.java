/*
 * Binds published micro-class entries into cards showing thumbnail, name, date, grade, subject and
 * duration. Tapping a card's play button opens WeikeDetailActivity with that entry's class id. The
 * adapter keeps the caller's list itself, so item count and binding always follow that list.
 */
package com.zenvavia.aiwriter.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.WeikeDetailActivity;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.util.TimeFormat;
import com.bumptech.glide.Glide;

import java.util.List;

public class WeikeClassListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WeikeEntity> weikeList;
    private Context context;

    public WeikeClassListAdapter(Context context, List<WeikeEntity> weikeList) {
        this.context = context;
        this.weikeList = weikeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.weike_class_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind sets every text and visibility again, because a recycled holder still carries
        // the previous item's state.
        final WeikeEntity weike = weikeList.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(context).load(weike.getVideoImg()).into(viewHolder.thumbnail);
        viewHolder.classNameView.setText(weike.getClassName());
        viewHolder.publishDateView.setText(TimeFormat.formatDate(weike.getModifyTime()));
        viewHolder.gradeNameView.setText(weike.getGradeName());
        // Grade and subject labels are hidden only when null; an empty string still shows an empty
        // label.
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
        // The video time is parsed as a long and passed to formatDuration unchanged. A null or
        // non-numeric string throws NumberFormatException during binding.
        viewHolder.publishTimeView.setText(TimeFormat.formatDuration(Long.parseLong(weike.getVideoTime())));

        // Each bind sets a new listener that captures this item, replacing the one left on the
        // recycled holder.
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WeikeDetailActivity.class);
                intent.putExtra("class_id", weike.getClassId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the card's views once per inflated layout, so binding needs no repeated
     * findViewById.
     */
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
        }

        ImageView thumbnail;
        TextView classNameView;
        TextView publishDateView;
        TextView gradeNameView;
        TextView subjectNameView;
        TextView publishTimeView;
        ImageView playButton;
    }

    @Override
    public int getItemCount() {
        return weikeList.size();
    }
}
