/*
 * Backs a screen where labels are stored locally and created through a remote call. A new label
 * must pass three checks in order: non-empty text, fewer than ten labels, and no stored label with
 * the same text. Only then is NoteLabelLogic.editNoteLabel called, and its callback stores the
 * label under the id in the reply and reloads the list. labels is one list object shared with
 * LabelAdapter, so loadLabels refills it in place and refreshLabels notifies the adapter. The edit
 * menu item flips editMode, passes it to the adapter and rebuilds the menu so its title switches.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.model.jbean.NoteLabelEditBean;
import com.zenvavia.aiwriter.pen.adapter.LabelAdapter;
import com.zenvavia.aiwriter.pen.dialog.TipDialog;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.LabelEntity;
import com.zenvavia.aiwriter.room.dao.LabelDao;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.user.logic.NoteLabelLogic;
import com.zenvavia.aiwriter.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows note labels, lets the user add new ones and toggles edit mode. The list shows the stored
 * labels at once and refreshes when the remote label fetch reports back.
 */
public class LabelAvtivity extends BaseToolbarActivity {

    Button addLabelButton;
    ClearEditText addLabelEditText;
    LabelDao labelDao;
    /**
     * Must stay the same instance handed to LabelAdapter; assigning a new list would leave the
     * adapter showing the old one.
     */
    List<LabelEntity> labels = new ArrayList<>();
    LabelAdapter labelAdapter;
    /**
     * Starts false, so the menu first shows the edit title.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.label_main);
        super.onCreate(savedInstanceState);
        applyToolbarStyle();
        setStatusBarColor(R.color.color_00bad2);
        addLabelButton = findViewById(R.id.add_label);
        addLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (TextUtils.isEmpty(addLabelEditText.getText())) {
                    TipDialog.showTip(LabelAvtivity.this, null, getString(R.string.label_name_not_null), true, null);
                    return;
                }
                // With ten labels loaded, an eleventh is refused. The check counts the in-memory
                // list, which mirrors the database as of the last load.
                if (labels.size() > 9) {
                    ToastHelper.showMidToast(LabelAvtivity.this, getString(R.string.toast_max_label_count_limit));
                    return;
                }
                // The duplicate check asks the database by content rather than scanning the
                // in-memory list.
                LabelEntity existingLabel = labelDao.getLabelByContent(addLabelEditText.getText().toString());
                if (existingLabel != null) {
                    TipDialog.showTip(LabelAvtivity.this,null,getString(R.string.label_name_exist),true,null);
                    return;
                }
                NoteLabelLogic.editNoteLabel(LabelAvtivity.this, NoteLabelLogic.editTypeAdd, null, addLabelEditText.getText().toString(), new NoteLabelLogic.NoteEditCallback() {
                    @Override
                    public void onEditResult(NoteLabelEditBean noteLabelEditBean) {
                        // The text is read again when the reply arrives, so the stored content
                        // matches what was sent only if the field was not edited in between.
                        LabelEntity labelEntity = new LabelEntity(noteLabelEditBean.getLabelId(), addLabelEditText.getText().toString());
                        labelDao.insert(labelEntity);
                        addLabelEditText.setText("");
                        refreshLabels();
                        ToastHelper.showMidToast(LabelAvtivity.this, getString(R.string.add_label_success));
                    }
                });
            }
        });

        // Assigned after the click listener is set, but still before any click can run, since
        // onCreate finishes first.
        addLabelEditText = findViewById(R.id.add_label_edit);
        addLabelEditText.setPhoneInput(false);
        // Set up before the sync, which calls back only with a non-empty server list, so the
        // first label can be added to an empty list too.
        initLabelList();
        NoteLabelLogic.fetchNoteLabels(this, new NoteLabelLogic.LabelSyncCallback() {
            @Override
            public void onLabelsUpdated() {
                refreshLabels();
            }
        });
    }

    private void initLabelList() {
        labelDao = RoomAiWriterDatabase.getInstance(this).labelDao();
        loadLabels();
        labelAdapter = new LabelAdapter(this, labels);
        ListView labelListview = findViewById(R.id.list_view_label);
        labelListview.setAdapter(labelAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        finish();
    }

    /**
     * Clears and refills the shared list rather than replacing it, which keeps the adapter bound
     * to current data.
     */
    private void loadLabels() {
        labels.clear();
        labels.addAll(labelDao.getLabels());
    }

    public void refreshLabels() {
        loadLabels();
        labelAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_label, menu);
        // Only the title depends on editMode; the color span below is the same in both modes.
        if (editMode) {
            menu.getItem(0).setTitle(R.string.menu_edit_complite);
        } else {
            menu.getItem(0).setTitle(R.string.menu_edit);
        }
        MenuItem menuItem = menu.findItem(R.id.menu_eidt);
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clear_note_dialog_btn_text_color_left)), 0, spannableString.length(), 0);
        menuItem.setTitle(spannableString);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_eidt) {

            // invalidateOptionsMenu makes onCreateOptionsMenu pick the title that matches the new
            // mode.
            editMode = !editMode;
            labelAdapter.setEditMode(editMode);
            invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
