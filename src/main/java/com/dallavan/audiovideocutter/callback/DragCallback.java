package com.dallavan.audiovideocutter.callback;

import android.support.v7.widget.RecyclerView;

/**
 * Drag and swipe events of a reorderable list.
 */
public interface DragCallback {
    /** A row was dragged from one position to another. */
    boolean onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder);

    /** A row was swiped away. */
    void onItemSwiped(int position, RecyclerView.ViewHolder viewHolder);
}
