/*
 * Lets the user edit a note's name and pick labels, then returns them to the caller as a
 * ResultData extra under "arg_result_data", the same key it reads its starting values from. Labels
 * come from the label DAO. A new label is created through NoteLabelLogic first, then stored
 * locally, and the label view is rebuilt. Saving returns RESULT_OK with data only when
 * isDataChanged finds a difference from the starting values; otherwise it returns RESULT_CANCELED.
 */
package com.zenvavia.aiwriter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.model.jbean.NoteLabelEditBean
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.LabelEntity
import com.zenvavia.aiwriter.room.dao.LabelDao
import com.zenvavia.aiwriter.user.bitmap.ToastHelper
import com.zenvavia.aiwriter.user.logic.NoteLabelLogic
import com.zenvavia.aiwriter.widget.LabelsView
import kotlinx.android.synthetic.main.activity_input_title.*
import java.io.Serializable
import java.util.Timer

class InputTitleActivity : BaseToolbarActivity() {
    /**
     * Starting name and labels, assigned in setupLabels from the intent extra; isDataChanged
     * compares the current input against it.
     */
    private lateinit var curData: ResultData
    /**
     * Set in onCreate and used by the new-label callback to insert the row and reload the labels.
     */
    var labelDao: LabelDao? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_title)
        setSupportActionBar(toolbar)
        labelDao = RoomAiWriterDatabase.getInstance(this).labelDao()
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(Activity.RESULT_CANCELED)
                hideKeyboard()
                finish()
            }

        })

        setupTitleInput()

        setupLabels()

        // The keyboard opens after a 300 ms delay through a timer task, not right away.
        toggleKeyboard(edt_note_name, true)
    }

    private fun setupTitleInput() {
        btn_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                edt_note_name.setText("")
            }
        })

        edt_note_name.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The clear button shows only while the field holds text, so clearing the field also
            // hides the button.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    btn_clear.visibility = View.GONE
                } else {
                    btn_clear.visibility = View.VISIBLE
                }

            }
        })
    }

    private fun setupLabels() {
        val labels = RoomAiWriterDatabase.getInstance(this)
                .labelDao().getLabels()

        labels_view.setLabels(true, labels, LabelTextProviderImpl)
        // The new-label entry is offered only below ten labels; with 10 stored it is hidden, which
        // matches the 10-label check in onNewLabel.
        labels_view.setShowNewLabel(labels.size < 10)
        labels_view.setOnLabelClickListener(object : LabelsView.SelectionListener {
            override fun onSelectionChanged(tv: TextView?, data: Any?, position: Int,isSelected:Boolean) {
                // The tip appears when a label is being selected and the selection holds three or
                // more; deselecting never triggers it.
                if (labels_view.getSelectLabels().size >= 3&&isSelected) {
                    ToastHelper.showMidToast(this@InputTitleActivity, getString(R.string.select_label_count_limit_tip))
                }
            }
        })
        labels_view.setNewLabelListener(object : LabelsView.NewLabelListener {
            override fun onNewLabel(content: String) {
                if (TextUtils.isEmpty(content)) {
                    ToastHelper.showMidToast(this@InputTitleActivity, "请输入标签")
                } else {
                    // A name counts as new only if no label loaded in this setup has exactly the
                    // same content; the comparison is case-sensitive and nothing is trimmed.
                    var isNewName = true
                    for (index in 0 until labels.size) {
                        if (labels[index].content == content) {
                            isNewName = false
                            break
                        }
                    }
                    if (!isNewName) {
                        ToastHelper.showMidToast(this@InputTitleActivity, "已存在相同名称的标签，请重新命名")
                    } else if (labels.size > 9) {
                        ToastHelper.showMidToast(this@InputTitleActivity, "最多只能有10个标签哦")
                    } else {
                        // The label is created through NoteLabelLogic first; only its callback
                        // stores it locally, under the id it returns.
                        NoteLabelLogic.editNoteLabel(this@InputTitleActivity,NoteLabelLogic.editTypeAdd,null,content,object :NoteLabelLogic.NoteEditCallback{
                            override fun onEditResult(noteLabelEditBean: NoteLabelEditBean) {
                                labelDao!!.insert(LabelEntity(noteLabelEditBean.labelId,content))
                                ToastHelper.showMidToast(this@InputTitleActivity, getString(R.string.add_label_success))
                                // This reloads labels from the DAO and registers the listeners
                                // again. The labels picked so far stay selected.
                                val picked = labels_view.getSelectLabelDatas()
                                setupLabels()
                                // This must come after setupLabels, which re-applies the selection
                                // from the intent extra; the indexes come from a fresh DAO read,
                                // so they match the rebuilt view.
                                labels_view.setSelects(findSelectedIndexes(labelDao!!.getLabels(), picked))
                            }

                        })


                    }
                }
            }
        })

        val data = intent.getSerializableExtra("arg_result_data")
        if (data != null) {

            curData = data as ResultData

            // Filling only an empty field keeps what the user typed when setupLabels runs again
            // after a label is added.
            if (edt_note_name.text.length == 0) {
                edt_note_name.setText(curData.noteName)
            }

            edt_note_name.setSelection(edt_note_name.text.length)

            curData.labels?.let { selectedLabels ->
                labels_view.setSelects(findSelectedIndexes(labels, selectedLabels))
            }
        }

    }

    /**
     * Maps the selected labels to their positions in allLabels by id, in allLabels order. For
     * example, ids [4, 7, 9] with selected ids [9, 4] give [0, 2]. Ids missing from allLabels are
     * skipped.
     */
    private fun findSelectedIndexes(allLabels:List<LabelEntity>, selectedLabels: List<LabelEntity>): ArrayList<Int> {
        val positions = ArrayList<Int>()
        allLabels.forEachIndexed { index, labelEntity ->
            selectedLabels.forEach {
                if (labelEntity.id == it.id) {
                    positions.add(index)
                }
            }
        }
        return positions
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_select_label, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                //返回数据

                if (isDataChanged()) {
                    val resultIntent = Intent()
                    // Built from the field text and the label view's current selection; the caller
                    // reads it back under the same extra key.
                    val resultData = ResultData(edt_note_name.text.toString(),
                            labels_view.getSelectLabelDatas())
                    resultIntent.putExtra("arg_result_data", resultData)

                    setResult(Activity.RESULT_OK, resultIntent)
                } else {
                    setResult(Activity.RESULT_CANCELED)
                }

                hideKeyboard()

                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        setResult(Activity.RESULT_CANCELED)

        hideKeyboard()

        finish()
    }

    /**
     * Needs a focused view, because the null assertion on getCurrentFocus() throws when nothing
     * has focus.
     */
    fun hideKeyboard() {
        //隐藏键盘
        if ((this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isActive()) {
            (this.getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    this.getCurrentFocus()!!.getWindowToken(), 0);
        }
    }

    /**
     * Reports a change if the name differs (a null starting name counts as empty), if the label
     * counts differ, or if any starting label id is missing from the selection. For example,
     * starting ids [1, 2] with selected [2, 3]: the sizes match, but 1 is missing, so the result
     * is true.
     */
    private fun isDataChanged(): Boolean {
        val noteNameInput = edt_note_name.text.toString()

        val selectedLabels = labels_view.getSelectLabelDatas()

        if (noteNameInput != (curData.noteName ?: "")) {
            return true
        }

        if (selectedLabels.size != (curData.labels?.size ?: 0)) {
            return true
        }

        curData?.labels?.forEach { oldLabel ->
            var isExist = false
            selectedLabels.forEach {
                if (oldLabel.id == it.id) {
                    isExist = true
                    // Leaves only this lambda call; the inner loop goes on, which does not change
                    // isExist.
                    return@forEach
                }
            }

            if (!isExist) {
                // Returns from isDataChanged itself, because forEach is inline.
                return true
            }
        }

        return false
    }

    /**
     * The Timer runs the task on its own background thread after 300 ms.
     */
    fun toggleKeyboard(editText:EditText, show:Boolean) {
        Timer().schedule(KeyboardToggleTask(editText, show), 300)
    }

    /**
     * Serializable so it can travel as an intent extra both ways; its labels are serialized with
     * it.
     */
    data class ResultData(val noteName: String?,
                          val labels: MutableList<LabelEntity>?) : Serializable
}
