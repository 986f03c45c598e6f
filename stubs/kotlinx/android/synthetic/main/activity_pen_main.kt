// Stands for the Kotlin Android Extensions synthetics of layout activity_pen_main (no compiler plugin for this build): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_pen_main

import android.app.Activity
import android.widget.Button
import android.widget.SeekBar
import com.zenvavia.aiwriter.R
import com.zenvavia.lib.pen.ui.view.StrokeView

/**
 * No view cache here, unlike the plugin's synthetics.
 */
val Activity.stroke_view: StrokeView get() = findViewById(R.id.stroke_view)
val Activity.btn_connect: Button get() = findViewById(R.id.btn_connect)
val Activity.btn_cache: Button get() = findViewById(R.id.btn_cache)
val Activity.btn_draw_type: Button get() = findViewById(R.id.btn_draw_type)
val Activity.btn_replay: Button get() = findViewById(R.id.btn_replay)
val Activity.sb_eraser_width: SeekBar get() = findViewById(R.id.sb_eraser_width)
val Activity.btn_test: Button get() = findViewById(R.id.btn_test)
