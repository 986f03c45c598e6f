/*
 * Draws one note row inside a swipe menu: a title with keyword highlighting, a relative time, up
 * to three labels, an optional thumbnail and a voice icon. It also handles tapping the row,
 * sharing and a two-step delete. The adapter creates it through create, calls bind for each full
 * bind and setNote for payload binds. The click listeners set in init read the note field, so they
 * act on whichever note was stored last. bind also builds the repository that removeNote later
 * uses.
 */
package com.zenvavia.aiwriter.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvavia.aiwriter.AIWriteApplication
import com.zenvavia.aiwriter.GlideRequestManager
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.activity.EditNoteActivity
import com.zenvavia.aiwriter.api.NoteApi
import com.zenvavia.aiwriter.repository.NoteRepository
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.LabelEntity
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.util.TimeUtils
import com.zenvavia.aiwriter.widget.LabelsView
import com.zenvavia.aiwriter.widget.swipemenu.SwipeMenuLayout
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.io.Serializable

class NoteViewHolder(view: View, private val glide: GlideRequestManager, private val context: Context) : RecyclerView.ViewHolder(view) {
    private val thumbnailTransform = ThumbnailTransform()
    private val titleView: TextView = itemView.findViewById(R.id.tv_title)
    private val timeView: TextView = itemView.findViewById(R.id.tv_time)
    private val voiceIcon: ImageView = itemView.findViewById(R.id.iv_voice)
    private val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumbnail)
    private val labelsView: LabelsView<LabelEntity> = itemView.findViewById(R.id.labels_view)
    private val contentLayout: LinearLayout = itemView.findViewById(R.id.content)
    private val shareButton: LinearLayout = itemView.findViewById(R.id.btn_share)
    private val deleteButton: LinearLayout = itemView.findViewById(R.id.btn_delete)
    private val sureDeleteButton: LinearLayout = itemView.findViewById(R.id.btn_sure_delete)
    /**
     * Built in bind, so it stays null until the first bind with a non-null note and activity.
     */
    private var noteRepository: NoteRepository? = null

    private var note: NoteEntity? = null
    private var activity: FragmentActivity? = null

    private var listener: OnItemActionListener? = null

    interface OnItemActionListener {
        fun onShare(position: Int, note: NoteEntity)
        fun onDelete(position: Int)
    }

    init {
        contentLayout.setOnClickListener {
            // Opens the editor with the current note as a Serializable extra, and a tap before any
            // note is stored does nothing.
            note?.let {
                val intent = Intent(itemView.context, EditNoteActivity::class.java)
                intent.putExtra("arg_note_bean", note as Serializable)
                itemView.context.startActivity(intent)
            }
        }
        shareButton.setOnClickListener {
            if (listener != null) {
                (itemView as SwipeMenuLayout).close()
                listener?.onShare(adapterPosition, note ?: return@setOnClickListener)
            }
        }
        sureDeleteButton.setOnClickListener {
            if (listener != null) {
                // The listener hears of the delete first, then the menu closes and the repository
                // is asked to remove the note.
                listener?.onDelete(adapterPosition)
                (itemView as SwipeMenuLayout).close()
                removeNote(note ?: return@setOnClickListener)
            }
        }

        // First tap on delete only reveals the confirmation button
        deleteButton.setOnClickListener {
            deleteButton.visibility = View.GONE
            shareButton.visibility = View.GONE
            sureDeleteButton.visibility = View.VISIBLE
        }
    }

    companion object {
        fun create(parent: ViewGroup, glide: GlideRequestManager): NoteViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.note_list_item, parent, false)
            return NoteViewHolder(view, glide, parent.context)
        }
    }

    /**
     * Returns at once when either argument is null, leaving the views and note from the previous
     * bind in place.
     */
    fun bind(activity: FragmentActivity?, note: NoteEntity?, keyword: String?) {
        if (note == null || activity == null) {
            return
        }
        this.note = note
        this.activity = activity

        val roomAiWriterDatabase = RoomAiWriterDatabase.getInstance(this.activity?.application)
        val noteApi = NoteApi.create()
        noteRepository = NoteRepository(roomAiWriterDatabase, noteApi)

        // In debug mode the title reads as name -> id, and the keyword is matched against that
        // whole string.
        val title: SpannableString = if (AIWriteApplication.isDebugMode()) {
            highlightText(note.noteName + " -> " + note.noteId, keyword)
        } else {
            highlightText(note.noteName, keyword)
        }
        // Holders are reused, so the buttons are reset to share and delete shown with confirm
        // hidden, undoing a half-finished delete left from another note.
        shareButton.visibility = View.VISIBLE
        deleteButton.visibility = View.VISIBLE
        sureDeleteButton.visibility = View.GONE
        (itemView as SwipeMenuLayout).setOnChangeListener(object : SwipeMenuLayout.OnChangeListener {
            // Any change of the swipe menu also drops back from the confirm button to the share
            // and delete buttons.
            override fun onChange() {
                shareButton.visibility = View.VISIBLE
                deleteButton.visibility = View.VISIBLE
                sureDeleteButton.visibility = View.GONE
            }
        })

        titleView.text = title
        // A modifyTime of 0 falls back to createTime.
        timeView.text = TimeUtils.formatRelative(if (note.modifyTime == 0L) note.createTime else note.modifyTime)
        val labels = note.label
        // When labels is null, the labels from an earlier bind are cleared.
        if (labels != null) {
            // At most the first three labels are shown, and subList is a view onto the note's list
            // rather than a copy.
            val list = if (labels.size > 3) labels.subList(0, 3) else labels
            labelsView.setLabels(false, list, LabelTextProvider)
        } else {
            labelsView.setLabels(false, null, LabelTextProvider)
        }


        val previewUrl = note.imageFiles?.preview?.fileUrl
        val dotFilesUrl = note.dotFiles?.fileUrl
        val hasDotFiles = !dotFilesUrl.isNullOrEmpty()
        val hasPreview = !previewUrl.isNullOrEmpty()
        // A missing preview time becomes 0 and is used as the cache signature below.
        val imageModifyTime = if (note.imageFiles?.preview?.modifyTime == null) {
            0L
        } else {
            note.imageFiles?.preview?.modifyTime!!
        }
        // A thumbnail is drawn only when the note has both a dot file url and a preview url,
        // neither empty.
        if (hasDotFiles && hasPreview) {
            thumbnail.visibility = View.VISIBLE
            Logger.info("preview", previewUrl.toString())
            // Prefer the locally cached thumbnail over the remote preview
            val imagePath = PenCacheManager.getInstance().getThumbnailPath(note.noteId)
            val imageFile = File(imagePath)
            val uri = if (imageFile.exists()) imagePath else previewUrl

            // The preview's modify time is the cache signature, so a changed preview is reloaded
            glide
                    .load(uri)
                    .transform(thumbnailTransform)
                    .signature(ObjectKey(imageModifyTime))
                    .placeholder(R.mipmap.ic_default_thumbnail)
                    .into(thumbnail)
        } else {
            // INVISIBLE rather than GONE keeps the thumbnail's space, so rows without one keep the
            // same layout.
            thumbnail.visibility = View.INVISIBLE
        }
        // recordFiles must be non-null here, and a null list throws before the voice icon is set.
        val recordFiles = note.recordFiles!!
        voiceIcon.visibility = if (recordFiles.isNotEmpty()) View.VISIBLE else View.GONE
    }

    object LabelTextProvider : LabelsView.LabelTextProvider<LabelEntity> {
        override fun getText(tv: TextView, position: Int, label: LabelEntity): String {
            return label.content
        }
    }


    /**
     * Colors every case-insensitive occurrence of [keyword] in [src] with the theme color.
     */
    private fun highlightText(src: String?, keyword: String?): SpannableString {
        val spanString = SpannableString(src)
        if (src == null || keyword == null) return spanString
        var start = 0
        // An empty keyword would match at every start without moving it forward, so it returns
        // here before the loop.
        if (keyword.isEmpty()) {
            return spanString
        }
        while (true) {
            // Matching ignores case and resumes after each hit, so hits never overlap. Example:
            // src Abcabc with keyword bc gives hits at 1 and 4 and spans 1 to 3 and 4 to 6, then
            // indexOf returns -1 and the loop ends.
            val index = src.indexOf(keyword, start, true)
            if (index >= 0) {
                start = keyword.length + index
                spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme)), index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                break
            }
        }
        return spanString
    }

    fun setNote(note: NoteEntity?) {
        // Replaces only the note the click listeners use, and no view is redrawn.
        this.note = note
    }


    private fun removeNote(note: NoteEntity) {
        // Passes the note to the repository's handleNote with code 2, and nothing happens when no
        // bind has built the repository yet.
        noteRepository?.handleNote(2, note)
    }

    fun setOnItemActionListener(itemActionListener: OnItemActionListener) {
        listener = itemActionListener
    }
}
