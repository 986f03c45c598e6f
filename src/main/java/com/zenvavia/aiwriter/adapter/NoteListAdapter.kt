/*
 * Feeds a paged list of notes into a RecyclerView and, while a network state other than idle is
 * set, appends one extra state row after the notes. getItemCount, getItemViewType and
 * setNetworkState all rely on that row sitting at the last position. Layout ids serve as view
 * types, so onCreateViewHolder can pick the holder kind from them. Item actions from each note
 * holder are forwarded to the one listener set on the adapter.
 */
package com.zenvavia.aiwriter.adapter

import android.arch.paging.PagedListAdapter
import android.support.v4.app.FragmentActivity
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zenvavia.aiwriter.GlideRequestManager
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.repository.NetworkState
import com.zenvavia.aiwriter.room.bean.NoteEntity

/**
 * Adapter for the paged list of notes.
 */
class NoteListAdapter(private val activity: FragmentActivity, private val glide: GlideRequestManager, private val retryCallback: () -> Unit) : PagedListAdapter<NoteEntity, RecyclerView.ViewHolder>(diffCallback) {
    private var keyword: String? = null
    private var networkState: NetworkState? = null
    private var listener: OnItemActionListener? = null

    companion object {
        /**
         * A single shared object returned as the change payload, so a payload bind can be told
         * apart from a full bind by a non-empty payload list.
         */
        private val payloadMarker = Any()

        /**
         * An item is one version of one note: the same noteId and modifyTime. Notes that share a
         * modifyTime stay different items, and an edited note is a new item, bound in full.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<NoteEntity>() {
            override fun areItemsTheSame(oldItem: NoteEntity, newItem: NoteEntity): Boolean {
                return oldItem.noteId == newItem.noteId && oldItem.modifyTime == newItem.modifyTime
            }

            override fun areContentsTheSame(oldItem: NoteEntity, newItem: NoteEntity): Boolean {
                // Only modifyTime is compared, so a change to any other field with the same
                // modifyTime counts as unchanged and is not rebound.
                return oldItem.modifyTime == newItem.modifyTime
            }

            override fun getChangePayload(oldItem: NoteEntity, newItem: NoteEntity): Any? {
                return payloadMarker
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == R.layout.note_list_item) {
            val noteHolder = holder as NoteViewHolder
            noteHolder.bind(activity, getItem(position), keyword)
            // A fresh forwarding listener is attached on every full bind, and the positions it
            // passes on come from the holder at click time, not from this bind.
            noteHolder.setOnItemActionListener(object : NoteViewHolder.OnItemActionListener {
                override fun onDelete(position: Int) {
                    listener?.onDelete(position)
                }

                override fun onShare(position: Int, note: NoteEntity) {
                    listener?.onShare(position, note)
                }
            })
        } else (holder as NetworkStateViewHolder).bind(networkState)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With a payload only the holder's note reference is replaced, and the views keep what the
        // last full bind drew.
        if (payloads.isNotEmpty()) {

            val note = getItem(position)
            (holder as NoteViewHolder).setNote(note)

        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.note_list_item -> NoteViewHolder.create(parent, glide)
            R.layout.network_state_item -> NetworkStateViewHolder.create(parent, retryCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 5 notes and a running state, itemCount is 6 and position 5 is the state
        // row. With an idle or null state, itemCount is 5 and every position is a note.
        return if (hasNetworkState() && position == itemCount - 1) {
            R.layout.network_state_item
        } else {
            R.layout.note_list_item
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasNetworkState()) 1 else 0
    }

    private fun hasNetworkState(): Boolean {
        // Idle counts as no state, so the footer row is hidden both before any load and once the
        // state returns to idle.
        return networkState != null && networkState != NetworkState.idle()
    }

    /**
     * Set the current network state to the adapter
     * @param newNetworkState the new network state
     */
    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        val hadExtraRow = hasNetworkState()
        this.networkState = newNetworkState
        val hasExtraRow = hasNetworkState()
        // Example: 10 notes and a change from idle to running gives hadExtraRow false and
        // hasExtraRow true, so a row is inserted at 10 and itemCount becomes 11. A change from
        // running to failed keeps the row and only rebinds position 10.
        if (hadExtraRow != hasExtraRow) {
            // The row is inserted or removed at super.getItemCount(), the position getItemViewType gives the state row.
            if (hadExtraRow) notifyItemRemoved(super.getItemCount()) else notifyItemInserted(super.getItemCount())
        } else if (hasExtraRow && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
    }

    fun setOnItemActionListener(itemActionListener: OnItemActionListener) {
        listener = itemActionListener
    }

    interface OnItemActionListener {
        fun onDelete(position: Int)
        fun onShare(position: Int, note: NoteEntity)
    }
}
