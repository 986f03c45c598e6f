// Stands for the Kotlin Android Extensions synthetics of layout activity_input_title (no compiler plugin for this build): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_input_title

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.EditText
import android.widget.ImageView
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.room.bean.LabelEntity
import com.zenvavia.aiwriter.widget.LabelsView

/**
 * No view cache here, unlike the plugin's synthetics.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.edt_note_name: EditText get() = findViewById(R.id.edt_note_name)
val Activity.btn_clear: ImageView get() = findViewById(R.id.btn_clear)
val Activity.labels_view: LabelsView<LabelEntity> get() = findViewById(R.id.labels_view)
