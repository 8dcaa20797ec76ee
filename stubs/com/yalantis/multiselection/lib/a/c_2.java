// Stand-in for the two-list picker's right (selected) adapter.
package com.yalantis.multiselection.lib.a;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the picked items in the order they were picked; subclasses make and bind rows.
 */
public abstract class c_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();

    /**
     * Adds an item at the end; returns its position. Every caller passes false for hidden.
     */
    public int a(T item, boolean hidden) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
        return items.size() - 1;
    }

    /**
     * The item at the position.
     */
    public T b(int position) {
        return items.get(position);
    }

    /**
     * Removes and returns the item at the position.
     */
    public T remove(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Subclasses call this first; the rows are theirs to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
