/*
 * Builds one TextView chip per label and lays out all children left to right: the chips first,
 * then the optional input and button. A child wraps to a new line when it would pass the right
 * padding. onMeasure and onLayout repeat the same wrapping walk, so they must stay in step. The
 * selection is kept in a sorted set of positions that is mirrored onto each chip's isSelected
 * state; setLabels resets it, while setSelects and chip taps change it.
 */
package com.zenvavia.aiwriter.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.util.DpConverter

/**
 * Flow of label chips that wrap onto new lines. When editable, a tap toggles a chip's selection;
 * with the new-label entry shown, an input field and an add button follow the chips and the add
 * button reports the typed text (trimmed) through the NewLabelListener.
 */
class LabelsView<T> : ViewGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    interface LabelTextProvider<T> {
        fun getText(tv: TextView, position: Int, label: T): String?
    }

    interface SelectionListener {
        fun onSelectionChanged(tv: TextView?, data: Any?, position: Int, isSelected: Boolean)
    }

    interface NewLabelListener {
        fun onNewLabel(content: String)
    }

    private val labels = ArrayList<T>()
    private val labelViews = ArrayList<TextView>()
    /**
     * Being a sorted set is what makes both selection getters return positions in ascending order,
     * whatever order they were picked in.
     */
    private val selected = sortedSetOf<Int>()
    private var editable = false
    private var showNewLabel = false
    private var selectionListener: SelectionListener? = null
    private var newLabelListener: NewLabelListener? = null
    /**
     * The gap in pixels between chips on a line, and between lines.
     */
    private val spacing = DpConverter.dpToPx(8f).toInt()
    private val padding = DpConverter.dpToPx(6f).toInt()

    /**
     * Created on first use. updateNewLabelViews removes and re-adds this same instance, so text
     * typed into it survives a later setLabels.
     */
    private val newLabelInput: EditText by lazy {
        EditText(context).apply {
            id = R.id.edt_new_label
            setHint(R.string.label_new_hint)
            setSingleLine()
            textSize = 14f
            minWidth = DpConverter.dpToPx(100f).toInt()
        }
    }

    private val newLabelButton: Button by lazy {
        Button(context).apply {
            id = R.id.btn_add_label
            setText(R.string.label_add)
            setOnClickListener {
                // Blank input is still passed on, as an empty string after trim. The field is
                // cleared after the listener returns.
                newLabelListener?.onNewLabel(newLabelInput.text.toString().trim())
                newLabelInput.setText("")
            }
        }
    }

    /**
     * Rebuilds everything: the old chips, the selection and the input views are all dropped, and
     * the selection listener is not told that the selection was cleared. A null list leaves only
     * the new-label views.
     */
    fun setLabels(editable: Boolean, list: List<T>?, provider: LabelTextProvider<T>) {
        this.editable = editable
        labels.clear()
        labelViews.clear()
        selected.clear()
        removeAllViews()
        list?.forEachIndexed { index, label ->
            val tv = TextView(context)
            tv.setPadding(padding * 2, padding, padding * 2, padding)
            tv.setBackgroundResource(R.drawable.label_item_bg)
            tv.setTextColor(resources.getColorStateList(R.color.label_text_color, null))
            tv.textSize = 13f
            tv.text = provider.getText(tv, index, label)
            if (editable) {
                // Taps are wired only when the view is editable. A chip that is not editable can
                // still be selected through setSelects.
                tv.setOnClickListener { setSelected(index, !selected.contains(index)) }
            }
            labels.add(label)
            labelViews.add(tv)
            addView(tv)
        }
        // Re-adds the input and the button after the chips, so they stay the last children.
        updateNewLabelViews()
    }

    fun setShowNewLabel(show: Boolean) {
        showNewLabel = show
        updateNewLabelViews()
    }

    private fun updateNewLabelViews() {
        // Removing both first avoids adding a view that already has this parent, and keeps them at
        // the end of the child order.
        removeView(newLabelInput)
        removeView(newLabelButton)
        if (showNewLabel) {
            addView(newLabelInput)
            addView(newLabelButton)
        }
    }

    fun setOnLabelClickListener(listener: SelectionListener) {
        selectionListener = listener
    }

    fun setNewLabelListener(listener: NewLabelListener) {
        newLabelListener = listener
    }

    /** Selects exactly the given positions. */
    fun setSelects(positions: List<Int>) {
        selected.clear()
        labelViews.forEach { it.isSelected = false }
        // Positions outside the label range are dropped without notice, and a repeated position
        // counts once. The selection listener is not called here.
        positions.filter { it in labels.indices }.forEach {
            selected.add(it)
            labelViews[it].isSelected = true
        }
    }

    /** Positions of the selected labels, in ascending order. */
    fun getSelectLabels(): List<Int> = ArrayList(selected)

    /** The selected labels themselves, in list order. */
    fun getSelectLabelDatas(): MutableList<T> = selected.map { labels[it] }.toMutableList()

    /**
     * Unlike setSelects, this reports the change to the selection listener, passing the chip, its
     * label and the new state.
     */
    private fun setSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
        labelViews[position].isSelected = isSelected
        selectionListener?.onSelectionChanged(labelViews[position], labels[position], position, isSelected)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        // With an UNSPECIFIED width there is no limit, so every child stays on one line.
        val limited = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Each child may be as wide as the whole spec width, padding included, and picks its
            // own height.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST).takeIf { limited }
                    ?: MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // Wraps only when the line already holds a child. A child wider than the room
            // therefore gets a line of its own instead of wrapping forever.
            if (limited && x > paddingLeft && x + child.measuredWidth > maxWidth - paddingRight) {
                x = paddingLeft
                y += lineHeight + spacing
                lineHeight = 0
            }
            x += child.measuredWidth + spacing
            // widest is the right edge of the furthest child, without the trailing gap. With zero
            // padding and 8 px spacing, two 50 px chips give 50 + 8 + 50 = 108.
            widest = maxOf(widest, x - spacing)
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        // The height is the top of the last line, plus that line's tallest child, plus the bottom
        // padding.
        val height = y + lineHeight + paddingBottom
        setMeasuredDimension(resolveSize(widest + paddingRight, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Wraps against the width actually assigned, using the same test as onMeasure but always
        // with a limit.
        val maxWidth = r - l
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            if (x > paddingLeft && x + child.measuredWidth > maxWidth - paddingRight) {
                x = paddingLeft
                y += lineHeight + spacing
                lineHeight = 0
            }
            // Children keep their measured size and are aligned to the top of their line.
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + spacing
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}
