// Stands for the Kotlin Android Extensions synthetics of layout activity_pen_status (no compiler plugin for this build): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_pen_status

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenvavia.aiwriter.R

/**
 * Each read looks the view up again; the plugin's synthetics cache it per activity.
 */
val Activity.ll_pen_notconnect: LinearLayout get() = findViewById(R.id.ll_pen_notconnect)
val Activity.ll_pen_isconnect: LinearLayout get() = findViewById(R.id.ll_pen_isconnect)
val Activity.rl_connect_pen: RelativeLayout get() = findViewById(R.id.rl_connect_pen)
val Activity.tv_pen_status: TextView get() = findViewById(R.id.tv_pen_status)
val Activity.pen_status_layout: View get() = findViewById(R.id.pen_status_layout)
val Activity.btn_change_pen: View get() = findViewById(R.id.btn_change_pen)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.tv_mac_address: TextView get() = findViewById(R.id.tv_mac_address)
val Activity.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
val Activity.tv_battery_level: TextView get() = findViewById(R.id.tv_battery_level)
