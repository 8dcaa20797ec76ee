// Stand-in for the two-list picker's builder.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c_2;

/**
 * Mounts a left list and a right sidebar list in a ViewGroup and builds the picker over them.
 */
public class b_2<T> {

    private final Class<T> itemClass;
    private Context context;
    private ViewGroup mountPoint;
    private float sidebarWidthDp;
    private b<T> left;
    private c_2<T> right;

    public b_2(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    public b_2<T> a(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The ViewGroup both lists are mounted in.
     */
    public b_2<T> a(ViewGroup mountPoint) {
        this.mountPoint = mountPoint;
        return this;
    }

    /**
     * The right sidebar's width in dp.
     */
    public b_2<T> a(float sidebarWidthDp) {
        this.sidebarWidthDp = sidebarWidthDp;
        return this;
    }

    public b_2<T> a(b<T> leftAdapter) {
        this.left = leftAdapter;
        return this;
    }

    public b_2<T> a(c_2<T> rightAdapter) {
        this.right = rightAdapter;
        return this;
    }

    /**
     * Mounts the lists and returns the picker.
     */
    public a_2<T> a() {
        LinearLayout row = new LinearLayout(context);
        row.addView(list(left), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        int sidebarWidth = Math.round(sidebarWidthDp * context.getResources().getDisplayMetrics().density);
        row.addView(list(right), new LinearLayout.LayoutParams(sidebarWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mountPoint.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new a_2<>(itemClass, left, right);
    }

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        return list;
    }
}
