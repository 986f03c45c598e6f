/*
 * Shows a once-only warning when the pen battery level is 20 or lower, with the level filled into
 * the message. A flag in AppPrefs, set each time the dialog is shown, suppresses further warnings
 * until reset() clears it.
 */
package com.zenvavia.aiwriter.pen.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zenvavia.aiwriter.AppPrefs
import com.zenvavia.aiwriter.R

class LowBatteryDialog(context: Context, private val batteryLevel: Int) : FloatDialog(context) {
    companion object {
        /**
         * The threshold is inclusive: a level of 20 shows the dialog, and 21 returns without
         * showing it.
         */
        fun showIfLowBattery(batteryLevel: Int, context: Context) {
            if (AppPrefs.isLowBatteryDialogShown()) return
            if (batteryLevel > 20) return
            LowBatteryDialog(context, batteryLevel).show()
        }

        fun reset() {
            AppPrefs.setLowBatteryDialogShown(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.low_battery_dialog_layout);
    }

    override fun show() {
        // super.show() runs onCreate on the first show, which sets the content view, so the
        // findViewById lookups below only find their views after this call.
        super.show()
        AppPrefs.setLowBatteryDialogShown(true)
        var msg = context.getString(R.string.low_battery_dialog_message_2, batteryLevel)

        val ok: View
        val message: TextView


        ok = this.findViewById(R.id.btn_ok)
        message = this.findViewById(R.id.tv_message)

        message.text = msg
        ok.setOnClickListener {
            this.dismiss()
        }
    }
}
