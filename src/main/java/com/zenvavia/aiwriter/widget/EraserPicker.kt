/*
 * Horizontal row of tappable eraser-size items built from preset sizes of 12, 24 and 36 dp. Each
 * constructor fills the list, inflates one square item per size with its index stored as a view
 * tag, and preselects index 1. Tapping an item calls selectItem, which moves the selected border
 * onto that child and reports half its size through onEraserPicked.
 */
package com.zenvavia.aiwriter.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.util.DpConverter

class EraserPicker : LinearLayout, View.OnClickListener {
    /**
     * Sizes in dp; each is used as an item's width and height, and half of it is the reported
     * radius.
     */
    private val eraserRadii = ArrayList<Float>()
    /**
     * Starts at 1, the 24 dp item, and is kept in step with the highlighted child.
     */
    private var selectedIndex = 1
    /**
     * Can only be set after construction, so the initial selection made by the constructors is not
     * reported to it.
     */
    var onEraserPicked: ((Float) -> Unit)? = null

    constructor(context: Context) : super(context) {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        this.eraserRadii.add(12.0f)
        this.eraserRadii.add(24.0f)
        this.eraserRadii.add(36.0f)

        for (radius in eraserRadii) {
            addEraserItem(radius)
        }

        selectItem(selectedIndex)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        this.eraserRadii.add(12.0f)
        this.eraserRadii.add(24.0f)
        this.eraserRadii.add(36.0f)

        for (radius in eraserRadii) {
            addEraserItem(radius)
        }

        selectItem(selectedIndex)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        this.eraserRadii.add(12.0f)
        this.eraserRadii.add(24.0f)
        this.eraserRadii.add(36.0f)

        for (radius in eraserRadii) {
            addEraserItem(radius)
        }

        selectItem(selectedIndex)
    }

    fun getSelectEraserRadius(): Float {
        // Halves the stored size: index 1 gives 24 / 2 = 12. An index outside the list yields 0.
        return if (selectedIndex in eraserRadii.indices) {
            eraserRadii[selectedIndex] / 2
        } else {
            0.0f
        }
    }

    private fun addEraserItem(radius: Float) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.eraser_item_layout, this, false)
        // The dp size becomes both width and height, so 36 dp gives a 36 dp square.
        val size = DpConverter.instance.dpToPx(radius).toInt()

        val params = LayoutParams(size, size)
        // Only items after the first get the 35 dp left margin, so the spacing falls between
        // items.
        if (childCount != 0) {
            params.leftMargin = itemSpacing
        }


        // childCount is read before addView, so the first item is tagged 0, the second 1, and so
        // on; onClick reads this index back.
        view.setTag(R.layout.eraser_item_layout, childCount)
        view.setOnClickListener(this)

        addView(view, params)
    }

    override fun onClick(view: View?) {
        if (view == null)
            return
        val index = view.getTag(R.layout.eraser_item_layout) as Int
        selectItem(index)
    }

    fun selectItem(index: Int) {
        // Indexes outside the children, such as -1, are ignored and the selection stays unchanged.
        if (index !in 0 until childCount) {
            return
        }

        selectedIndex = index
        val itemView = getChildAt(index)

        // Clearing every child before styling the chosen one leaves it as the only item with the
        // border.
        clearSelection()

        itemView.setBackgroundResource(R.drawable.eraser_item_selected_border)
        itemView.isSelected = true

        // Fires on every call, even when the current item is selected again.
        onEraserPicked?.invoke(getSelectEraserRadius())
    }

    private fun clearSelection() {
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            childAt.background = null
            childAt.isSelected = false
        }
    }

    companion object {
        /**
         * Converted once from 35 dp when the companion loads and shared by all pickers.
         */
        private var itemSpacing = DpConverter.instance.dpToPx(35.0f).toInt()
    }
}
