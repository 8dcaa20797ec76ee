/*
 * Lists audio items for merging on the multiselection base class c_2 and reports taps to a
 * GalleryItemListener. Rows use the item_choose_audio_merger layout in MediaViewHolder and are
 * filled by MediaViewHolder.bind after the base class binds. A tap keeps the row pressed for 200
 * ms, then reports its adapter position at that moment.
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

/**
 * Adapter on the multiselection base for merger rows. Items come from b(position), and covers are
 * loaded as TYPE_AUDIO.
 */
public class MergerAdapter extends com.yalantis.multiselection.lib.a.c_2 {

    /**
     * Used to inflate rows and as the Glide context for covers.
     */
    private Context context;

    private GalleryItemListener listener;

    public MergerAdapter(Context context,GalleryItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_audio_merger, parent, false);
        return new MediaViewHolder(view);
    }

    public void bindViewHolder(@NotNull MediaViewHolder holder, int position) {
        // The base binding runs before the row's text and image are set. The click listener is set
        // again on every bind, so it refers to the current holder.
        super.onBindViewHolder(holder, position);
        MediaViewHolder.bind(context,holder, (AbsModel) b(position),MediaViewHolder.TYPE_AUDIO);
        holder.itemView.setOnClickListener(view -> onItemPress(holder, view));
    }

    private void onItemPress(@NotNull MediaViewHolder holder, View view) {
        view.setPressed(true);
        view.postDelayed(() -> onItemRelease(view, holder), 200);
    }

    /**
     * A row removed during the delay reports NO_POSITION (-1) to the listener.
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
