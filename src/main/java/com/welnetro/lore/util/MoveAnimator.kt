/*
 * Default RecyclerView item animator that notifies an optional listener whenever a move is
 * requested, before the standard move handling runs.
 */
package com.welnetro.lore.util

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView

class MoveAnimator : DefaultItemAnimator() {
    interface MoveListener {
        fun onMoveStarted()
    }

    /**
     * Null until setListener is called; moves then notify nobody.
     */
    private var listener: MoveListener? = null

    fun setListener(listener: MoveListener) {
        this.listener = listener
    }

    override fun animateMove(holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        listener?.onMoveStarted()
        return super.animateMove(holder, fromX, fromY, toX, toY)
    }
}
