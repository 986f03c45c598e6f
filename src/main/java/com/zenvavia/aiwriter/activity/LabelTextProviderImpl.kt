package com.zenvavia.aiwriter.activity

import android.widget.TextView
import com.zenvavia.aiwriter.room.bean.LabelEntity
import com.zenvavia.aiwriter.widget.LabelsView

/**
 * Supplies the text that LabelsView shows for a label.
 */
object LabelTextProviderImpl : LabelsView.LabelTextProvider<LabelEntity> {
    /**
     * The label's content is shown as is and may be null.
     */
    override fun getText(tv: TextView, position: Int, label: LabelEntity): String? {
        return label.content
    }
}
