/*
 * Lists notes in two modes. In normal mode a tap opens the note, and a long press selects it and
 * enters edit mode. In edit mode each row shows a checkbox, and a tap toggles it. selectedMap maps
 * adapter position to note id; the checkbox listener and the long press fill it, and
 * deleteSelected consumes it. Leaving edit mode clears the selection, and every mode change
 * rebinds all rows and notifies the listener.
 */
package com.welnetro.wiki.adapter

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.activity.MyNoteActivity
import com.welnetro.wiki.activity.MyNoteListActivity
import com.welnetro.wiki.bean.Note
import com.welnetro.wiki.util.formatDateLabel
import java.util.HashMap

class MyNoteAdapter(val activity: MyNoteListActivity) :
        BaseQuickAdapter<Note, BaseViewHolder>(R.layout.recycler_view_item_my_note_list, null) {

    private var editMode = false

    /**
     * Keyed by adapter position rather than note id, so positions must not change between
     * selecting and deleting; the values carry the note ids for callers.
     */
    val selectedMap = HashMap<Int, Int>()

    private var editModeListener: EditModeListener? = null

    fun isEditMode() = editMode

    fun setEditMode(editMode: Boolean) {
        // Setting the current mode again returns early, so the listener fires only on a real
        // change.
        if (this.editMode == editMode) return
        this.editMode = editMode
        if (!editMode) selectedMap.clear()
        notifyDataSetChanged()
        editModeListener?.onEditModeChanged(editMode)
    }

    fun setEditModeListener(listener: EditModeListener?) {
        editModeListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: Note) {
        helper.setGone(R.id.cb, editMode)
        val cb = helper.getView<View>(R.id.cb) as CheckBox
        if (editMode) {
            // The listener is attached before isChecked is restored below. Restoring a recycled
            // row's box therefore passes through this listener and keeps selectedMap in step with
            // the box.
            cb.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selectedMap[helper.adapterPosition] = item.id
                } else {
                    selectedMap.remove(helper.adapterPosition)
                }
            }
            cb.isChecked = selectedMap.containsKey(helper.adapterPosition)
            helper.itemView.setOnClickListener(CheckBoxToggleListener(cb))
            helper.itemView.setOnLongClickListener(null)
        } else {
            helper.itemView.setOnClickListener {
                val intent = Intent(activity, MyNoteActivity::class.java)
                intent.putExtra("note_id", item.id)
                intent.putExtra("mode", 1)
                // Opens the note with mode 1 and request code 1, so the result comes back to the
                // list activity.
                activity.startActivityForResult(intent, 1)
            }
            // A long press first records the pressed note as selected, then switches to edit mode.
            // Returning true consumes the event so no click follows.
            helper.itemView.setOnLongClickListener {
                selectedMap[helper.adapterPosition] = item.id
                setEditMode(true)
                true
            }
        }
        helper.setText(R.id.tv_time, formatDateLabel(item.updateTime))
        helper.setText(R.id.tv_title, item.title)
        val content = item.content?.trim()
        // Content that is empty or only whitespace hides the description line.
        if (content == "") {
            helper.setGone(R.id.tv_desc, false)
        } else {
            helper.setGone(R.id.tv_desc, true)
            helper.setText(R.id.tv_desc, content)
        }
    }

    fun deleteSelected() {
        // Only the adapter's list and view change here, and selectedMap is cleared at the end, so
        // callers must read the note ids before calling. For example, selected positions {1, 3}
        // remove position 3 and then position 1.
        val keysToDelete = selectedMap.keys
        // Remove from the highest position down so earlier removals don't shift later ones
        keysToDelete.toList().sortedDescending().forEach {
            data.removeAt(it)
            notifyItemRemoved(it)
        }
        selectedMap.clear()
    }

    interface EditModeListener {
        fun onEditModeChanged(editMode: Boolean)
    }

    /**
     * Lets a tap anywhere on the row flip the checkbox, which then updates selectedMap through its
     * change listener.
     */
    private class CheckBoxToggleListener(
            private val checkBox: CheckBox
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            checkBox.toggle()
        }
    }
}
