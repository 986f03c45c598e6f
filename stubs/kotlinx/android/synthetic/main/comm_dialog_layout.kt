// Stands for the Kotlin Android Extensions synthetics of layout comm_dialog_layout (no compiler plugin for this build): each property looks its view up by id.
package kotlinx.android.synthetic.main.comm_dialog_layout

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvavia.aiwriter.R

/**
 * Throws when the fragment has no view, where the plugin's accessor returns null; unlike the
 * plugin, it caches no views.
 */
val Fragment.comm_dialog_top_ll: LinearLayout get() = view!!.findViewById(R.id.comm_dialog_top_ll)
val Fragment.comm_dialog_center_ll: LinearLayout get() = view!!.findViewById(R.id.comm_dialog_center_ll)
val Fragment.comm_dialog_bottom_ll: LinearLayout get() = view!!.findViewById(R.id.comm_dialog_bottom_ll)
val Fragment.comm_dialog_title: TextView get() = view!!.findViewById(R.id.comm_dialog_title)
val Fragment.comm_dialog_message: TextView get() = view!!.findViewById(R.id.comm_dialog_message)
val Fragment.comm_dialog_custom_container: ViewGroup get() = view!!.findViewById(R.id.comm_dialog_custom_container)
val Fragment.comm_dialog_left_btn: TextView get() = view!!.findViewById(R.id.comm_dialog_left_btn)
val Fragment.comm_dialog_right_btn: TextView get() = view!!.findViewById(R.id.comm_dialog_right_btn)
val Fragment.comm_dialog_button_divider: View get() = view!!.findViewById(R.id.comm_dialog_button_divider)
