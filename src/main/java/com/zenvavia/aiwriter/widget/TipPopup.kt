/*
 * Builds a PopupWindow that wraps the given content in an elevated CardView inside a FrameLayout,
 * then shows it relative to an anchor view. Since the constructor is private, TipPopup.Builder
 * creates it: the builder sets the size and content, and build() creates the window once, applies
 * the options and measures wrap-content sizes into pixels. showAbove, showBelow and aligned
 * drop-downs compute positions from that stored width and height, so they belong after build().
 * Before build(), every show and dismiss call does nothing.
 */
package com.zenvavia.aiwriter.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.zenvavia.aiwriter.util.DpConverter

class TipPopup private constructor(private val context: Context){
    private var contentView: View? = null
    private var popupWindow: PopupWindow? = null
    private var focusable = false
    private var outsideTouchable = false
    private var clippingEnabled = true
    private var onDismissListener: PopupWindow.OnDismissListener? = null
    private var ignoreCheekPress = false
    // -1 keeps the PopupWindow's own default
    private var inputMethodMode = -1
    private var softInputMode = -1
    private var touchable = true
    private var touchInterceptor: View.OnTouchListener? = null
    private var layoutRes = -1
    private var backgroundColor = Color.WHITE
    private var animationStyle = -1
    /**
     * 0 here and in height means wrap content, and after build() both hold pixel sizes, either
     * given or measured.
     */
    private var width = 0
    private var height = 0

    fun showAsDropDown(anchor: View, align: Boolean, offset: Int): TipPopup {
        var xOffset = 0
        if (align) {
            // Centres the popup under the anchor: an anchor 200px wide and a popup 80px wide give
            // an xOffset of 60.
            xOffset = anchor.width / 2 - width / 2
        }
        if (popupWindow != null) {
            popupWindow!!.showAsDropDown(anchor, xOffset, offset)
        }
        return this
    }

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): TipPopup {
        if (popupWindow != null) {
            popupWindow!!.showAtLocation(parent, gravity, x, y)
        }
        return this
    }

    fun showAbove(anchor: View, offset: Int): TipPopup {
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        // x centres the popup on the anchor in screen coordinates, and y puts the popup's bottom
        // offset pixels above the anchor's top: an anchor top of 500, height 100 and offset 10
        // give y 390.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                loc[0] + anchor.width / 2 - width / 2,
                loc[1] - height - offset)
        return this
    }

    fun showBelow(anchor: View, offset: Int): TipPopup {
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        // Uses the same horizontal centring as showAbove, but places the popup's top offset pixels
        // below the anchor's bottom edge.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                loc[0] + anchor.width / 2 - width / 2,
                loc[1] + anchor.height + offset)
        return this
    }

    /**
     * Copies the stored options onto the window and skips the -1 sentinels and null listeners, so
     * the window's own defaults stay in place for those.
     */
    private fun applyOptions(popupWindow: PopupWindow) {
        popupWindow.isClippingEnabled = clippingEnabled
        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress()
        }
        if (inputMethodMode != -1) {
            popupWindow.inputMethodMode = inputMethodMode
        }
        if (softInputMode != -1) {
            popupWindow.softInputMode = softInputMode
        }
        onDismissListener?.let {
            popupWindow.setOnDismissListener(it)
        }
        touchInterceptor?.let {
            popupWindow.setTouchInterceptor(it)
        }
        popupWindow.isTouchable = touchable
    }

    private fun buildPopupWindow(): PopupWindow {
        // layoutRes is inflated only when no view was supplied, and setContentView resets
        // layoutRes to -1 so a given view takes precedence.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutRes, null)
        }

        // A view can have only one parent, so it is detached from any earlier container before it
        // is added to the card.
        contentView?.let {
            val parent = it.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(contentView)
            }
        }


        val border = FrameLayout(context)

        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The margins leave 2dp above and below the card inside the frame, and the same 2dp is
        // used for the card's elevation and corner radius.
        val margin = DpConverter.instance.dpToPx(2f).toInt()
        lp.setMargins(0, margin, 0, margin)

        val card = CardView(context)
        card.cardElevation = DpConverter.instance.dpToPx(2f)
        card.radius = DpConverter.instance.dpToPx(2f)

        border.addView(card, lp)
        card.addView(contentView)
        if (backgroundColor != -1) {
            card.setBackgroundColor(backgroundColor)
        }

        // The unset size 0 becomes WRAP_CONTENT, which is negative and so triggers the measuring
        // step below.
        width = if(width == 0) ViewGroup.LayoutParams.WRAP_CONTENT else width
        height = if(height == 0) ViewGroup.LayoutParams.WRAP_CONTENT else height

        popupWindow = PopupWindow(border, width, height)
        if (animationStyle != -1) {
            popupWindow!!.setAnimationStyle(animationStyle)
        }
        applyOptions(popupWindow!!)
        popupWindow?.isFocusable = focusable
        // The window background is transparent, so only the card's own background and rounded
        // corners show.
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow?.isOutsideTouchable = outsideTouchable
        // measure the content so that wrap-content sizes become real pixel sizes
        if (width <= 0 || height <= 0) {
            popupWindow?.contentView?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            if (width <= 0) {
                // The measured pixels replace WRAP_CONTENT, which lets the show methods centre the
                // popup using real sizes.
                width = popupWindow?.contentView?.measuredWidth!!
            }
            if (height <= 0) {
                height = popupWindow?.contentView?.measuredHeight!!
            }
        }
        popupWindow?.update()
        return popupWindow!!
    }

    fun dismiss() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
    }

    class Builder(context: Context) {
        private val popup: TipPopup = TipPopup(context)

        fun setSize(width: Int, height: Int): Builder {
            // Sizes are in pixels, and 0 for either one means wrap content.
            popup.width = width
            popup.height = height
            return this
        }

        fun setContentView(contentView: View): Builder {
            popup.contentView = contentView
            popup.layoutRes = -1
            return this
        }

        fun build(): TipPopup{
            // The window is created here, and the show methods depend on it and on the measured
            // size it stores.
            popup.buildPopupWindow()
            return popup
        }
    }
}
