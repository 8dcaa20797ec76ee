// Stand-in for the two-list picker.
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves items between the left adapter (not picked) and the right one (picked).
 */
public class a_2<T> {

    private final Class<T> itemClass;
    private final b<T> left;
    private final c_2<T> right;

    a_2(Class<T> itemClass, b<T> left, c_2<T> right) {
        this.itemClass = itemClass;
        this.left = left;
        this.right = right;
    }

    /**
     * Picks the left item at the position.
     */
    public void a(int position) {
        right.a(left.c(position), false);
    }

    /**
     * Puts the right item at the position back on the left.
     */
    public void b(int position) {
        left.add(right.remove(position));
    }

    /**
     * The picked items, in order.
     */
    public List<T> getSelectedItems() {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < right.getItemCount(); i++) {
            list.add(itemClass.cast(right.b(i)));
        }
        return list;
    }
}
