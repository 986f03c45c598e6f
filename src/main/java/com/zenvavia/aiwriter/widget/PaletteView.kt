/*
 * Shows every PaletteColor as a tinted swatch in a four-column grid and keeps track of one
 * selected swatch. The inner adapter owns the selected index, which is seeded once from the
 * constructor's default. A tap stores the new index, rebinds all rows and then reports the color
 * through onColorPicked, which reads it back through selectedColor.
 */
package com.zenvavia.aiwriter.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.util.DpConverter
import com.zenvavia.lib.pen.constants.PaletteColor

class PaletteView : RecyclerView {
    constructor(context: Context) : super(context){
        initView()
    }

    constructor(
            context: Context,
            defaultSelectedColorIndex: Int
    ) : super(context) {
        // This must be set before initView, because the adapter copies the index only once, when
        // it is created.
        this.selectedColorIndex = defaultSelectedColorIndex
        initView()
    }

    private val colorList = ArrayList<PaletteColor>()
    var onColorPicked: ((PaletteColor) -> Unit)? = null

    val selectedColor: PaletteColor get() {
        val i = (adapter as PaletteAdapter).selectedIndex
        // An index outside the list falls back to the first color, so a default index of 99 yields
        // colorList[0].
        return if (i >= 0 && i < colorList.size) colorList[i] else colorList[0]
    }

    private var selectedColorIndex = 0

    private fun initView() {
        // The list is filled in the enum's declaration order, so a grid position equals the
        // color's ordinal.
        PaletteColor.values().forEach {
            colorList.add(it)
        }

        adapter = PaletteAdapter()
        setHasFixedSize(true)

        layoutManager = GridLayoutManager(context, 4)
    }

    companion object {
    }

    inner class ColorViewHolder(itemView: View) : ViewHolder(itemView) {
        private val colorView: View = itemView.findViewById(R.id.color_view)
        private val selectorView: View = itemView.findViewById(R.id.color_selector_view)

        fun bind(item: PaletteColor, isSelected: Boolean) {
            val drawable = colorView.background as Drawable
            // The background is wrapped so it can take a tint, then tinted with the color parsed
            // from the item's string value.
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), Color.parseColor(item.value))

            // Only the selected swatch shows its selector view, and the swatch itself is set to
            // 30dp in both states.
            if (isSelected) {
                selectorView.visibility = View.VISIBLE
                colorView.layoutParams.height = DpConverter.instance.dpToPx(30f).toInt()
                colorView.layoutParams.width = DpConverter.instance.dpToPx(30f).toInt()
                selectorView.layoutParams.height = DpConverter.instance.dpToPx(30f).toInt()
                selectorView.layoutParams.width = DpConverter.instance.dpToPx(30f).toInt()
            } else {
                selectorView.visibility = View.INVISIBLE
                colorView.layoutParams.height = DpConverter.instance.dpToPx(30f).toInt()
                colorView.layoutParams.width = DpConverter.instance.dpToPx(30f).toInt()
            }
        }
    }

    inner class PaletteAdapter : RecyclerView.Adapter<ColorViewHolder>() {
        internal var selectedIndex = 0

        init {
            // The index is read once here, so later changes to selectedColorIndex do not reach the
            // adapter.
            selectedIndex = selectedColorIndex
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.palette_item_layout, parent, false)
            return ColorViewHolder(v)
        }

        override fun getItemCount(): Int {
            return colorList.size
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            val palette = colorList[position]
            holder.bind(palette, selectedIndex == position)
            // position is captured when the row is bound. notifyDataSetChanged rebinds every row,
            // so the earlier selection loses its selector before the listener is told of the new
            // color.
            holder.itemView.setOnClickListener {
                selectedIndex = position
                notifyDataSetChanged()
                onColorPicked?.invoke(selectedColor)
            }
        }
    }
}
