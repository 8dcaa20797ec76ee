package com.dallavan.audiovideocutter.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the studio's video list: one vertical column.
 */
public class LayoutMangager extends LinearLayoutManager {
    /**
     * Keeps LinearLayoutManager's defaults: vertical and not reversed.
     */
    public LayoutMangager(Context context) {
        super(context);
    }
}
