// Stand-in for the two-list picker's left (unselected) adapter.
package com.yalantis.multiselection.lib.a;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items not yet picked, in the order they were given; subclasses make and bind rows.
 */
public abstract class b<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Class<T> itemClass;
    private final List<T> order = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    public b(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    /**
     * Adds all items at the end.
     */
    public void a(List<?> list) {
        int start = items.size();
        for (Object item : list) {
            order.add(itemClass.cast(item));
            items.add(itemClass.cast(item));
        }
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * The items shown.
     */
    public List<T> b() {
        return items;
    }

    /**
     * Removes and returns the item at the position.
     */
    public T c(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /**
     * The item at the position.
     */
    public T d(int position) {
        return items.get(position);
    }

    /**
     * Puts an item back at its place in the given order.
     */
    public void add(T item) {
        int rank = order.indexOf(item);
        int index = 0;
        while (index < items.size() && order.indexOf(items.get(index)) < rank) {
            index++;
        }
        items.add(index, item);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Left rows have no state of their own to bind; subclasses call this first.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
