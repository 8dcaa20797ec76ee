/*
 * Drives drag-and-drop and swipe for RecyclerView rows through ItemTouchHelper and forwards each
 * accepted move and each finished swipe to a DragCallback. Grid layouts get drag in four
 * directions and no swipe, while other layouts get vertical drag plus horizontal swipe. During a
 * swipe the row fades as it slides, and clearView restores full alpha. Holders that implement
 * LifecycleListener get onStart when a drag or swipe begins and onStop when the row is released.
 */
package com.dallavan.audiovideocutter.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dallavan.audiovideocutter.callback.DragCallback;
import com.dallavan.audiovideocutter.callback.LifecycleListener;

/**
 * A {@link RecyclerView.ViewHolder} should implement {@link LifecycleListener}
 * to customise motions.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * The alpha value when an item is in its full opaque state.
     */
    public static final float FULL_ALPHA = 1.0f;

    /**
     * Receives every accepted move and every finished swipe, so it must be non-null before the
     * first gesture.
     */
    private final DragCallback listener;

    public ItemMoveCallback(DragCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A swipe flag of 0 means grid rows cannot be swiped even though isItemViewSwipeEnabled
        // returns true.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap: returning false leaves both in place and the
        // listener is not called.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition(), source);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // A finished swipe is reported through onItemSwiped, not as a removal.
        listener.onItemSwiped(viewHolder.getAdapterPosition(), viewHolder);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Example: a row 400 px wide dragged to dX = -100 gets alpha 1 - 100/400 = 0.75, and
            // reaches 0 when dragged a full width.
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, drag or swipe, counts as the gesture starting.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof LifecycleListener) {
                ((LifecycleListener) viewHolder).onStart();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // super.clearView resets the row's drawing state, and alpha is reset here because
        // onChildDraw changed it itself during the swipe.
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        if (viewHolder instanceof LifecycleListener) {
            ((LifecycleListener) viewHolder).onStop();
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

}
