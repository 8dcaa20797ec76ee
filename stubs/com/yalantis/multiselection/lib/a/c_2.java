// Stand-in for the two-list picker's right (selected) adapter.
package com.yalantis.multiselection.lib.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the picked items in the order they were picked; subclasses make and bind rows.
 */
public abstract class c_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();
    private final List<T> hiddenItems = new ArrayList<>();

    /**
     * Adds an item at the end, hidden or shown; returns its position.
     */
    public int a(T item, boolean hidden) {
        items.add(item);
        if (hidden) {
            hiddenItems.add(item);
        }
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
        hiddenItems.remove(item);
        notifyItemRemoved(position);
        return item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Hidden items keep their place but are not drawn; subclasses call this first.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setVisibility(hiddenItems.contains(items.get(position)) ? View.INVISIBLE : View.VISIBLE);
    }
}
