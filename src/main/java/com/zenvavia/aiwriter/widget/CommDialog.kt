/*
 * Shows a configurable confirm-style dialog: a nested Builder collects a title, a message or
 * custom view, and up to two buttons with text, color and listeners, then create hands that
 * builder to a new CommDialog. onCreateView strips the window chrome and inflates the layout, and
 * each onStart re-applies the builder to the inflated views. Both buttons share one click listener
 * that routes by the tag set in applyBuilder to the matching builder listener, or dismisses when
 * none is set. cancel from DialogInterface also just dismisses.
 */
package com.zenvavia.aiwriter.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.util.DpConverter
import kotlinx.android.synthetic.main.comm_dialog_layout.*

class CommDialog : BaseDialogFragment(), DialogInterface {
    // Holds the configuration read by applyBuilder and the click listener; create replaces this
    // default, so a dialog built with the constructor directly shows only the bottom bar with both
    // buttons hidden.
    private var builder = Builder()

    companion object {
        // Message paddings are converted from dp once when the companion loads: the titled layout
        // uses 15 dp top and 20 dp bottom, the layout without a title 32 dp on both ends.
        private val messagePaddingTop = DpConverter.instance.dpToPx(15f).toInt()
        private val messagePaddingBottom = DpConverter.instance.dpToPx(20f).toInt()
        private val messagePaddingTopNoTitle = DpConverter.instance.dpToPx(32f).toInt()
        private val messagePaddingBottomNoTitle = DpConverter.instance.dpToPx(32f).toInt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window setup happens before the dialog's content is attached; the transparent background
        // removes the default window background so only the inflated layout is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.comm_dialog_layout, container, false)!!
    }

    override fun onStart() {
        super.onStart()
        // Applied here rather than in onCreateView because the synthetic view references resolve
        // against the fragment's view, which exists only after onCreateView returns; onStart runs
        // again each time the dialog becomes visible, so applyBuilder must tolerate repeated
        // calls.
        applyBuilder()
    }

    fun showDialog(manager: FragmentManager) {
        // Uses a fixed tag, so every CommDialog shown on one manager gets the same tag.
        show(manager, "CommDialog")
    }

    private fun applyBuilder() {
        // The tags tell buttonClickListener which side was tapped: left maps to BUTTON_NEGATIVE,
        // right to BUTTON_POSITIVE.
        comm_dialog_left_btn.tag = DialogInterface.BUTTON_NEGATIVE
        comm_dialog_right_btn.tag = DialogInterface.BUTTON_POSITIVE
        comm_dialog_left_btn.setOnClickListener(buttonClickListener)
        comm_dialog_right_btn.setOnClickListener(buttonClickListener)
        // With a title, the message gets the normal color and 15/20 dp padding; without one, the
        // title bar is hidden and the message gets its own color and 32 dp top and bottom.
        if (!TextUtils.isEmpty(builder.getTitle())) {
            comm_dialog_top_ll.visibility = View.VISIBLE
            comm_dialog_title.text = builder.getTitle()
            comm_dialog_message.setTextColor(ContextCompat.getColor(context!!, R.color.comm_dialog_message_color))
            comm_dialog_message.setPadding(comm_dialog_message.paddingLeft, messagePaddingTop, comm_dialog_message.paddingRight, messagePaddingBottom)
        } else {
            comm_dialog_top_ll.visibility = View.GONE
            comm_dialog_message.setTextColor(ContextCompat.getColor(context!!, R.color.comm_dialog_message_no_title_color))
            comm_dialog_message.setPadding(comm_dialog_message.paddingLeft, messagePaddingTopNoTitle, comm_dialog_message.paddingRight, messagePaddingBottomNoTitle)
        }
        // Message text takes priority over a custom view: if both are set, only the message is
        // shown. With neither, the whole center section is hidden.
        if (!TextUtils.isEmpty(builder.getMessage())) {
            comm_dialog_center_ll.visibility = View.VISIBLE
            comm_dialog_message.visibility = View.VISIBLE
            comm_dialog_custom_container.visibility = View.GONE
            comm_dialog_message.text = builder.getMessage()
        } else if (builder.getCustomView() != null) {
            comm_dialog_center_ll.visibility = View.VISIBLE
            comm_dialog_message.visibility = View.GONE
            comm_dialog_custom_container.visibility = View.VISIBLE
            // onStart runs again after the app returns from the background, with the view still added.
            comm_dialog_custom_container.removeAllViews()
            comm_dialog_custom_container.addView(builder.getCustomView())
        } else {
            comm_dialog_center_ll.visibility = View.GONE
        }
        // Null or empty text hides the button and the divider; the divider is never made visible
        // here, so its shown state comes from the layout.
        if (!TextUtils.isEmpty(builder.getLeftBtnText())) {
            comm_dialog_left_btn.visibility = View.VISIBLE
            comm_dialog_left_btn.text = builder.getLeftBtnText()
            comm_dialog_left_btn.isEnabled = builder.isLeftBtnEnabled()
        } else {
            comm_dialog_left_btn.visibility = View.GONE
            comm_dialog_button_divider.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(builder.getRightBtnText())) {
            comm_dialog_right_btn.visibility = View.VISIBLE
            comm_dialog_right_btn.text = builder.getRightBtnText()
            comm_dialog_right_btn.isEnabled = builder.isRightBtnEnabled()
        } else {
            comm_dialog_right_btn.visibility = View.GONE
            comm_dialog_button_divider.visibility = View.GONE
        }
        // singleButton overrides the left-button branch above, hiding the left button even when it
        // has text, and gives the right button a single-button background.
        if (builder.isSingleButton()) {
            comm_dialog_left_btn.visibility = View.GONE
            comm_dialog_button_divider.visibility = View.GONE
            comm_dialog_right_btn.setBackgroundResource(R.drawable.comm_dialog_single_btn_bg_shape)
        }
        // A color of 0 counts as unset and leaves the layout's own text color.
        if (builder.getLeftBtnTextColor() != 0) {
            comm_dialog_left_btn.setTextColor(builder.getLeftBtnTextColor())
        }
        if (builder.getRightBtnTextColor() != 0) {
            comm_dialog_right_btn.setTextColor(builder.getRightBtnTextColor())
        }

        // The bottom bar is always shown, even when both buttons are hidden.
        comm_dialog_bottom_ll.visibility = View.VISIBLE
    }

    // Shared by both buttons and relies on the Int tags set in applyBuilder. A set listener
    // receives this dialog as the DialogInterface and is then in charge of dismissing it; with no
    // listener the tap just dismisses.
    private val buttonClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when(view.getTag() as Int) {
                DialogInterface.BUTTON_POSITIVE -> {
                    if (builder.getRightBtnListener() != null) {
                        builder.getRightBtnListener()!!.onClick(this@CommDialog, DialogInterface.BUTTON_POSITIVE)
                    } else {
                        dismiss()
                    }
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    if (builder.getLeftBtnListener() != null) {
                        builder.getLeftBtnListener()!!.onClick(this@CommDialog, DialogInterface.BUTTON_NEGATIVE)
                    } else {
                        dismiss()
                    }
                }

                else -> {

                }
            }
        }
    }

    // Behaves the same as dismiss, so a listener that calls cancel closes the dialog without
    // state-loss checks.
    override fun cancel() {
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Fluent configuration for CommDialog whose setters return the builder for chaining. create
    // passes this same instance rather than a copy, so setter calls made after create still change
    // that dialog, taking effect on its next onStart.
    class Builder {
        private var title: String? = null
        private var message: String? = null
        private var leftBtnText: String? = null
        private var rightBtnText: String? = null
        /**
         * Colors default to 0, which applyBuilder reads as no override.
         */
        private var leftBtnTextColor = 0
        private var rightBtnTextColor = 0
        private var leftBtnListener: DialogInterface.OnClickListener? = null
        private var rightBtnListener: DialogInterface.OnClickListener? = null
        /**
         * Used only when message is empty; applyBuilder clears the container before adding it
         * again.
         */
        private var customView: View? = null
        /**
         * Enabled flags start true; applyBuilder applies them only to buttons that have text.
         */
        private var leftBtnEnabled = true
        private var rightBtnEnabled = true
        private var singleButton = false

        fun getTitle(): String? {
            return title
        }

        fun getMessage(): String? {
            return message
        }

        fun getLeftBtnText(): String? {
            return leftBtnText
        }

        fun getRightBtnText(): String? {
            return rightBtnText
        }

        fun getLeftBtnTextColor(): Int {
            return leftBtnTextColor
        }

        fun getRightBtnTextColor(): Int {
            return rightBtnTextColor
        }

        fun getLeftBtnListener(): DialogInterface.OnClickListener? {
            return leftBtnListener
        }

        fun getRightBtnListener(): DialogInterface.OnClickListener? {
            return rightBtnListener
        }

        fun getCustomView(): View? {
            return customView
        }

        fun isLeftBtnEnabled(): Boolean {
            return leftBtnEnabled
        }

        fun isRightBtnEnabled(): Boolean {
            return rightBtnEnabled
        }

        fun isSingleButton(): Boolean {
            return singleButton
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * The listener may be null, in which case tapping the button just dismisses the dialog.
         */
        fun setLeftButton(leftBtnTxt: String, listener: DialogInterface.OnClickListener?): Builder {
            leftBtnText = leftBtnTxt
            leftBtnListener = listener
            return this
        }

        fun setRightButton(rightBtnTxt: String, listener: DialogInterface.OnClickListener?): Builder {
            rightBtnText = rightBtnTxt
            rightBtnListener = listener
            return this
        }

        fun setLeftBtnTextColor(leftBtnTextColor: Int): Builder {
            this.leftBtnTextColor = leftBtnTextColor
            return this
        }

        fun setRightBtnTextColor(rightBtnTextColor: Int): Builder {
            this.rightBtnTextColor = rightBtnTextColor
            return this
        }

        /**
         * The builder lives only in the new fragment's field, not in its arguments.
         */
        fun create(): CommDialog {
            val dialog = CommDialog()
            dialog.builder = this
            return dialog
        }
    }
}
