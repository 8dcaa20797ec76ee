/*
 * Shows media rows in a RecyclerView on top of the multiselection base class c_2 and reports taps
 * to a GalleryItemListener. Rows are inflated from item_gallery into MediaViewHolder. They are
 * filled by MediaViewHolder.bind in TYPE_VIDEO mode after the base class's own onBindViewHolder
 * runs. A tap marks the row pressed, then 200 ms later clears it and passes the row's current
 * adapter position to the listener.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.audiovideocutter.callback.GalleryItemListener;
import com.dallavan.audiovideocutter.model.AbsModel;
import com.qb.ad.sdk.R;

import org.jetbrains.annotations.NotNull;

public class GalleryAdapter extends com.yalantis.multiselection.lib.a.c_2 {

    /**
     * Used both to inflate rows and as the Glide context for thumbnails.
     */
    private Context context;

    private GalleryItemListener listener;

    public GalleryAdapter(Context context,GalleryItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * attachToRoot is false so RecyclerView, not the inflater, adds the row to the parent.
     */
    public MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new MediaViewHolder(view);
    }

    public void bindViewHolder(@NotNull MediaViewHolder holder, int position) {
        // The base class binds first. The row is then filled as TYPE_VIDEO, with the thumbnail
        // taken from the file path.
        super.onBindViewHolder(holder, position);
        MediaViewHolder.bind(context,holder, (AbsModel) b(position),MediaViewHolder.TYPE_VIDEO);
        holder.itemView.setOnClickListener(view -> onItemPress(holder, view));
    }

    private void onItemPress(@NotNull MediaViewHolder holder, View view) {
        view.setPressed(true);
        view.postDelayed(() -> onItemRelease(view, holder), 200);
    }

    /**
     * The position is read at release time, so a row moved during the 200 ms delay reports its new
     * index, and a removed row reports NO_POSITION (-1).
     */
    private void onItemRelease(View v, @NotNull MediaViewHolder holder) {
        v.setPressed(false);
        Log.e("xxx"," index  "+holder.getAdapterPosition());
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setListener(GalleryItemListener listener) {
        this.listener = listener;
    }
}
