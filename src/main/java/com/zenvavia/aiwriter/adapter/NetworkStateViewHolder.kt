/*
 * Shows the footer row of a paged list: a spinner while loading, a retry button after a failure,
 * and any message text. Tapping retry calls the supplied callback, and the adapter builds the
 * holder through create and refreshes it through bind.
 */
package com.zenvavia.aiwriter.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.repository.NetworkState
import com.zenvavia.aiwriter.repository.Status

/**
 * A View Holder that can display a retry button or a progress bar based on the network status.
 */
class NetworkStateViewHolder(view: View, private val retryCallback: () -> Unit) : RecyclerView.ViewHolder(view) {
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    private val retryButton: Button = itemView.findViewById(R.id.retry_button)
    private val errorMessage: TextView = itemView.findViewById(R.id.error_msg)

    init {
        // The listener is set once per holder here, so rebinding to a new state does not stack
        // listeners.
        retryButton.setOnClickListener { retryCallback() }
    }

    fun bind(networkState: NetworkState?) {
        // A null state hides the spinner, button and message, and the message shows whenever one
        // is present, whatever the status.
        progressBar.visibility = toVisibility(networkState?.status == Status.RUNNING)
        retryButton.visibility = toVisibility(networkState?.status == Status.FAILED)
        errorMessage.visibility = toVisibility(networkState?.message != null)
        errorMessage.text = networkState?.message
    }

    companion object {
        fun create(parent: ViewGroup, retryCallback: () -> Unit): NetworkStateViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.network_state_item, parent, false)
            return NetworkStateViewHolder(view, retryCallback)
        }

        fun toVisibility(visible: Boolean): Int {
            // GONE rather than INVISIBLE, so hidden views take no room in the row.
            return if (visible) View.VISIBLE else View.GONE
        }
    }
}
