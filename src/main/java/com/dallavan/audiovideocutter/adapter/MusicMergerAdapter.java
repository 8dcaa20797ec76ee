/*
 * Lists MusicModel items for merging on the multiselection base class b, whose constructor
 * receives MusicModel.class. Rows use item_choose_audio_merger in MediaViewHolder, and the value
 * of d(position) is cast to AbsModel and bound as TYPE_AUDIO. A tap keeps the row pressed for 200
 * ms and then gives its current adapter position to a GalleryItemListener.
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
import com.dallavan.audiovideocutter.model.MusicModel;
import com.qb.ad.sdk.R;

public class MusicMergerAdapter extends com.yalantis.multiselection.lib.a.b {

    /**
     * Used to inflate rows and as the Glide context.
     */
    private Context context;

    private GalleryItemListener listener;

    public MusicMergerAdapter(Context context,GalleryItemListener listener) {
        super(MusicModel.class);
        this.context = context;
        this.listener = listener;
    }

    public MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_audio_merger, parent, false);
        return new MediaViewHolder(view);
    }

    public void bindViewHolder(@NonNull MediaViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base class binds first. TYPE_AUDIO then loads the cover image.
        MediaViewHolder.bind(context,holder, (AbsModel) d(position),MediaViewHolder.TYPE_AUDIO);
        holder.itemView.setOnClickListener(view -> onItemPress(holder, view));
    }

    /**
     * postDelayed runs the release on the view's thread after 200 ms, so the pressed state is
     * visible before the listener acts.
     */
    private void onItemPress(@NonNull MediaViewHolder holder, View view) {
        view.setPressed(true);
        view.postDelayed(() -> onItemRelease(view, holder), 200);
    }

    private void onItemRelease(View v, @NonNull MediaViewHolder holder) {
        v.setPressed(false);
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds a MediaViewHolder.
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
