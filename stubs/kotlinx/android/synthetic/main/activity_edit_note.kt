// Stands for the Kotlin Android Extensions synthetics of layout activity_edit_note (no compiler plugin for this build): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_edit_note

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvavia.aiwriter.R
import com.zenvavia.lib.pen.ui.view.StrokeView

/**
 * Each read calls findViewById anew; the Kotlin Android Extensions plugin caches found views per
 * activity.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rl_record: View get() = findViewById(R.id.rl_record)
val Activity.btn_record_audio: View get() = findViewById(R.id.btn_record_audio)
val Activity.btn_recording: TextView get() = findViewById(R.id.btn_recording)
val Activity.buttons_layout: LinearLayout get() = findViewById(R.id.buttons_layout)
val Activity.btn_eraser: ImageView get() = findViewById(R.id.btn_eraser)
val Activity.btn_intelligence_pen: ImageView get() = findViewById(R.id.btn_intelligence_pen)
val Activity.btn_stroke_color: ImageView get() = findViewById(R.id.btn_stroke_color)
val Activity.show_eraser_choose_layout: View get() = findViewById(R.id.show_eraser_choose_layout)
val Activity.btn_eraser_big_icon: View get() = findViewById(R.id.btn_eraser_big_icon)
val Activity.btn_eraser_middle_icon: View get() = findViewById(R.id.btn_eraser_middle_icon)
val Activity.btn_eraser_small_icon: View get() = findViewById(R.id.btn_eraser_small_icon)
val Activity.tv_eraser_clear_notes: TextView get() = findViewById(R.id.tv_eraser_clear_notes)
val Activity.eraser_revoke_view: View get() = findViewById(R.id.eraser_revoke_view)
val Activity.stroke_view: StrokeView get() = findViewById(R.id.stroke_view)
val Activity.tv_audio_count: TextView get() = findViewById(R.id.tv_audio_count)
