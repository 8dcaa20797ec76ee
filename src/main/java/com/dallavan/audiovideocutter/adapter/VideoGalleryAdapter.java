/*
 * Lists VideoModel items on the multiselection base class b, whose constructor receives
 * VideoModel.class, and reports taps to a GalleryItemListener. Rows use item_gallery in
 * MediaViewHolder. The value of d(position) is cast to AbsModel and bound as TYPE_VIDEO, so
 * thumbnails come from the file path. Taps show a 200 ms pressed state, then report the row's
 * adapter position at release.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.audiovideocutter.callback.GalleryItemListener;
import com.dallavan.audiovideocutter.model.AbsModel;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.qb.ad.sdk.R;

public class VideoGalleryAdapter extends com.yalantis.multiselection.lib.a.b {

    private Context context;

    /**
     * Replaceable with setListener; it must be non-null when a row is released, since it is called
     * without a check.
     */
    private GalleryItemListener listener;

    public VideoGalleryAdapter(Context context,GalleryItemListener listener) {
        super(VideoModel.class);
        this.context = context;
        this.listener = listener;
    }

    public MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new MediaViewHolder(view);
    }

    public void bindViewHolder(@NonNull MediaViewHolder holder, int position) {
        // The base binding runs first, then the row fields are set and a fresh click listener is
        // attached.
        super.onBindViewHolder(holder, position);
        MediaViewHolder.bind(context,holder, (AbsModel) d(position),MediaViewHolder.TYPE_VIDEO);
        holder.itemView.setOnClickListener(view -> onItemPress(holder, view));
    }

    private void onItemPress(@NonNull MediaViewHolder holder, View view) {
        view.setPressed(true);
        view.postDelayed(() -> onItemRelease(view, holder), 200);
    }

    private void onItemRelease(View v, @NonNull MediaViewHolder holder) {
        v.setPressed(false);
        // A row removed during the delay reports NO_POSITION (-1).
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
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
