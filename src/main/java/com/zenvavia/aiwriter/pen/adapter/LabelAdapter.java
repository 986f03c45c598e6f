/*
 * Shows note labels as rows, each with a name plus delete and rename icons that appear only in
 * edit mode. Delete and rename go first through NoteLabelLogic.editNoteLabel, whose callback
 * writes the Room label table and calls the host LabelAvtivity's refreshLabels. Notes holding the
 * label are rewritten by removeLabelFromNotes or refreshNoteLabels. The labels list is held by
 * reference, and the context must be a LabelAvtivity because several paths cast it.
 */
package com.zenvavia.aiwriter.pen.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.model.jbean.NoteLabelEditBean;
import com.zenvavia.aiwriter.pen.dialog.InputDialog;
import com.zenvavia.aiwriter.pen.dialog.TipDialog;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.LabelEntity;
import com.zenvavia.aiwriter.room.bean.NoteEntity;
import com.zenvavia.aiwriter.room.dao.LabelDao;
import com.zenvavia.aiwriter.room.dao.NoteDao;
import com.zenvavia.aiwriter.user.logic.NoteLabelLogic;
import com.zenvavia.aiwriter.user.setting.LabelAvtivity;
import com.zenvavia.aiwriter.widget.CommDialog;

import java.util.List;

public class LabelAdapter extends BaseAdapter{
    private AppCompatActivity context;
    private List<LabelEntity> labels;
    private boolean editMode=false;


    public LabelAdapter(AppCompatActivity context, List<LabelEntity> labels) {
        this.context = context;
        this.labels = labels;
    }


    @Override
    public int getCount() {
        // Counts the shared labels list directly, so the rows follow whatever the list holds when
        // the adapter next redraws.
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // convertView is ignored and a new row is inflated on every call, so each row's listeners
        // bind to the current position and label.
        convertView = LayoutInflater.from(context).inflate(R.layout.label_item, null);
        final LabelEntity label = labels.get(position);
        TextView textView = convertView.findViewById(R.id.label_name);
        textView.setText(label.getContent());
        ImageView deleteImgview = convertView.findViewById(R.id.label_delete);
        deleteImgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommDialog.Builder builder = new CommDialog.Builder();
                builder.setTitle(context.getResources().getString(R.string.label_delete_dialog_title))
                        .setMessage(context.getResources().getString(R.string.label_name_delete))
                        .setLeftButton(context.getResources().getString(R.string.comm_dialog_btn_cancel), null)
                        .setRightButton(context.getResources().getString(R.string.comm_dialog_btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position was captured when the row was built, and the list may
                                // have shrunk since, so the index is range-checked before it is
                                // read again.
                                if(position>=0 && position<labels.size()){
                                    final LabelEntity delLabel = labels.get(position);
                                    // The delete request uses the id of the label read now, while
                                    // the content passed comes from the label captured when the
                                    // row was built.
                                    NoteLabelLogic.editNoteLabel(context, NoteLabelLogic.editTypeDelete, String.valueOf(delLabel.getId()), label.getContent(), new NoteLabelLogic.NoteEditCallback() {
                                        @Override
                                        public void onEditResult(NoteLabelEditBean noteLabelEditBean) {
                                            // The Room delete and the list refresh wait for this
                                            // callback. Dismissing the dialog and stripping the
                                            // label from notes, below, run right away, before any
                                            // result arrives.
                                            RoomAiWriterDatabase.getInstance(context).labelDao().delete(delLabel);
                                            ((LabelAvtivity)context).refreshLabels();
                                        }
                                    });
                                    dialog.dismiss();
                                    removeLabelFromNotes(delLabel);
                                }
                            }
                        });
                builder.create().showDialog(context.getSupportFragmentManager());
            }
        });

        ImageView editImgview = convertView.findViewById(R.id.label_edit);
        editImgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog.showInput(context,context.getResources().getString(R.string.rename_label),label.getContent(), new InputDialog.OnInputListener() {
                    @Override
                    public void onInput(String text) {
                        Log.d("LabelBaseAdapter", "onClickEdit  text=" + text);
                        if (!TextUtils.isEmpty(text)) {
                            final LabelDao dao = RoomAiWriterDatabase.getInstance(context).labelDao();
                            // A name already present locally is rejected by a content lookup
                            // before any request is sent.
                            if (dao.getLabelByContent(text) != null) {
                                TipDialog.showTip(context,null,context.getResources().getString(R.string.label_name_exist),true,null);
                                return;
                            }
                            final LabelEntity editLabel = labels.get(position);
                            // Renaming sends the label's existing id.
                            NoteLabelLogic.editNoteLabel(context, NoteLabelLogic.editTypeRename, String.valueOf(editLabel.getId()), text, new NoteLabelLogic.NoteEditCallback() {
                                @Override
                                public void onEditResult(NoteLabelEditBean noteLabelEditBean) {
                                    // The stored row is rebuilt from the labelId returned in the
                                    // edit result and the new text, and refreshNoteLabels then
                                    // copies that name into the notes.
                                    final LabelEntity label = new LabelEntity(noteLabelEditBean.getLabelId(), text);
                                    dao.update(label);
                                    ((LabelAvtivity)context).refreshLabels();
                                    refreshNoteLabels(label);

                                }
                            });
                        } else {
                            TipDialog.showTip(context,null,context.getResources().getString(R.string.label_name_not_null),true,null);
                        }
                    }
                });
            }
        });

        // GONE rather than INVISIBLE removes the icons from the layout, so rows outside edit mode
        // show only the name.
        if (editMode) {
            deleteImgview.setVisibility(View.VISIBLE);
            editImgview.setVisibility(View.VISIBLE);
        } else {
            deleteImgview.setVisibility(View.GONE);
            editImgview.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The new flag takes effect only when getView runs again, and the host activity's
     * refreshLabels is called right after it is set.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        ((LabelAvtivity)context).refreshLabels();
    }

    /**
     * 更新所有笔记中被重命名标签的名称，并移除列表中已不存在的标签
     */
    private void refreshNoteLabels(LabelEntity editLabel){
        NoteDao noteDao = RoomAiWriterDatabase.getInstance(context).noteDao();
        List<NoteEntity> notes = noteDao.getNotes();
        for(NoteEntity noteEntity:notes){
            if(noteEntity.getLabel()==null){
                continue;
            }
            boolean needupdate = false;
            // Labels match by id. After a removal, i is stepped back so the loop's increment lands
            // on the element that shifted into slot i. For example, with [A,B,C] and B absent from
            // the adapter list, B is removed at index 1, i becomes 0, and the next pass checks C
            // at index 1.
            for(int i=0;i<noteEntity.getLabel().size();i++){
                if(noteEntity.getLabel().get(i).getId().equals(editLabel.getId())){
                    //标签相同更新标签名称
                    noteEntity.getLabel().get(i).setContent(editLabel.getContent());
                    needupdate = true;
                }
                if(!labels.contains(noteEntity.getLabel().get(i))){
                    noteEntity.getLabel().remove(i);
                    i--;
                    needupdate = true;
                }
            }
            if(needupdate) {
                // modifyTime is raised by exactly one so it differs from the stored value, and
                // notes with no change are never written.
                noteEntity.setModifyTime(noteEntity.getModifyTime() + 1);
                noteDao.update(noteEntity);
            }
        }
    }


    /**
     * 从所有笔记中移除被删除的标签
     */
    private void removeLabelFromNotes(LabelEntity delLabel){
        NoteDao noteDao = RoomAiWriterDatabase.getInstance(context).noteDao();
        List<NoteEntity> notes = noteDao.getNotes();
        for(NoteEntity noteEntity:notes){
            if(noteEntity.getLabel()==null){
                continue;
            }
            boolean needupdate = false;
            // i advances only when the current label is kept, so adjacent matches are all removed.
            // For [A,X,X] where X's id matches, X is removed twice at index 1 and A stays.
            for(int i=0;i<noteEntity.getLabel().size();){
                LabelEntity label = noteEntity.getLabel().get(i);
                if(label.getId().equals(delLabel.getId())){
                    noteEntity.getLabel().remove(label);
                    needupdate = true;
                }else{
                    i++;
                }
            }
            if(needupdate) {
                noteEntity.setModifyTime(noteEntity.getModifyTime() + 1);
                noteDao.update(noteEntity);
            }
        }
    }
}
