/*
 * Shows a plain list of MusicModel items, each with its title, formatted duration and a round
 * cover loaded by Glide. A tap is reported with its position to a MusicClickListener. The list is
 * held by reference and can be swapped with setItems, which rebinds all rows.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter{

    /**
     * Used only as the Glide context; views are inflated from the parent's context.
     */
    private Context context;
    private List<MusicModel> items;
    private MusicClickListener listener;

    public interface MusicClickListener {
        void onItemClick(int position);
    }

    public MusicListAdapter(Context context, List<MusicModel> items, MusicClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<MusicModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    public MusicItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new MusicItemViewHolder(view);
    }

    public void bindViewHolder(@NonNull MusicItemViewHolder holder, int position) {
        final MusicModel musicModel = items.get(position);
        holder.titleText.setText(musicModel.getTitle());
        holder.durationText.setText(AudioUtils.formatDuration(musicModel.getDuration()));
        // The audio thumbnail shows while the cover loads and when the load fails.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.thumb_audio);
        options.error(R.drawable.thumb_audio);
        Glide.with(context)
                .applyDefaultRequestOptions(options)
                .load(musicModel.getCoverPath())
                .into(holder.thumb);
        // The lambda keeps the position passed to this bind, not the holder's current one, so a
        // tap reports the index the row had when it was last bound.
        holder.itemView.setOnClickListener(v -> onItemClicked(position,v));
    }

    private void onItemClicked(int position, View view) {
        listener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        // items must be non-null; an empty list shows no rows.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MusicItemViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    /**
     * Expects tv_name, tv_time and a CircleImageView with id iv_thumb in item_music.
     */
    public class MusicItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, durationText;
        private CircleImageView thumb;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_name);
            durationText = itemView.findViewById(R.id.tv_time);
            thumb = itemView.findViewById(R.id.iv_thumb);
        }
    }
}
