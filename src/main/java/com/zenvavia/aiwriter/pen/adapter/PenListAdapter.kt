/*
 * Keeps the list of pens found by a scan, keyed by MAC address. addOrUpdatePen renames an existing
 * entry with the same address, or appends a new one. A new entry takes its saved name from PenDao
 * when that address is stored. Each row shows formatted name and address strings and reports a tap
 * to the PenSelectListener given through setListener. The DAO comes from RoomAiWriterDatabase in
 * the constructor, and the lookup runs on whichever thread calls addOrUpdatePen.
 */
package com.zenvavia.aiwriter.pen.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.pen.scan.ScanPenFragment
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.dao.PenDao
import com.zenvavia.lib.pen.model.PenInfo

 class PenListAdapter : RecyclerView.Adapter<PenListAdapter.PenViewHolder> {
    private var penDao: PenDao

    private val context: Context

    /**
     * While this is null, taps on rows do nothing.
     */
    private var listener: ScanPenFragment.PenSelectListener? = null

    /**
     * Holds at most one entry per MAC address, because an entry is appended only when no address
     * matches.
     */
    private val penInfos: MutableList<PenInfo> = mutableListOf()

    constructor(context: Context):super(){
        this.context = context
        penDao = RoomAiWriterDatabase.getInstance(context).penDao()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PenViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_pen, parent, false)
        return PenViewHolder(view)
    }

    override fun onBindViewHolder(holder: PenViewHolder, position: Int) {
        holder.setPenInfo(penInfos[position])
        holder.nameView.text = penInfos[position].name
        holder.nameView.text = context?.resources?.getString(R.string.label_connect_pen_name, penInfos[position].name)
        holder.addressView.text = context?.resources?.getString(R.string.label_connect_pen_address, penInfos[position].macAddress)

        holder.itemView.setOnClickListener {
            listener?.onPenSelected(penInfos[position])
        }
    }

    fun setListener(listener: ScanPenFragment.PenSelectListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return penInfos.size
    }

    /**
     * Returns true only when a new row was appended. Null input returns false. Passing the same
     * address twice gives true, then false with the name refreshed.
     */
    fun addOrUpdatePen(info: PenInfo?): Boolean {
        if (info == null) return false
        var isAdd = false
        if (containsPen(info)) {
            // Only the name is copied; the other fields of the stored entry are kept.
            findByMacAddress(info)?.name = info.name
            notifyDataSetChanged()
        } else {
            val dbPenInfo = penDao.getPenByMacAddress(info.macAddress)
            // For a new entry, a name saved in the database overrides the name the pen reported.
            if (dbPenInfo != null) info.name = dbPenInfo.name
            penInfos.add(info)
            notifyDataSetChanged()
            isAdd = true
        }

        return isAdd
    }

    fun hasItems(): Boolean {
        return itemCount != 0
    }

    private fun containsPen(info: PenInfo?): Boolean {
        return findByMacAddress(info) != null
    }

    private fun findByMacAddress(info: PenInfo?): PenInfo? {
        // Returns the first entry whose macAddress equals that of info.
        return penInfos.find { info?.macAddress == it.macAddress }
    }

    inner class PenViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        private var penInfo: PenInfo? = null

        val nameView: TextView = mView.findViewById<TextView>(R.id.tv_name)
        val addressView: TextView = mView.findViewById<TextView>(R.id.tv_address)
        private val connectView: TextView = mView.findViewById<TextView>(R.id.btn_connect)

        fun setPenInfo(penInfo: PenInfo?) {
            this.penInfo = penInfo
        }

        override fun toString(): String {
            // Appends the shown address text, so each holder can be told apart in logs.
            return super.toString() + " '" + addressView.text + "'"
        }
    }

}
