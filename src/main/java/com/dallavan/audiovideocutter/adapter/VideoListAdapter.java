/*
 * Lists video files as rows showing a title, duration and size, with a thumbnail loaded from the
 * file path. Row clicks, long clicks and taps on the more button go to the OnItemActionListener
 * with the holder's adapter position. The constructor flag decides whether the more button is
 * shown, and setVideos swaps in a new list and redraws every row.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qb.ad.sdk.R;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    private List<VideoModel> videos;
    private OnItemActionListener listener;
    private Context context;
    // shows the more button on each item when true
    private boolean showMoreButton;

    public VideoListAdapter(List<VideoModel> videos, OnItemActionListener listener, Context context,
                            boolean showMoreButton) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.showMoreButton = showMoreButton;
    }

    /**
     * Replaces the list reference rather than copying it; notifyDataSetChanged rebinds every
     * visible row because no per-item change is known.
     */
    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    public VideoViewHolder createVideoViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoModel video = videos.get(position);

        // Visibility is set in both branches on every bind because a recycled holder keeps
        // whatever visibility it had in its previous use.
        if (showMoreButton) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        holder.nameView.setText(video.getTitle());
        // Duration and size share one text view, separated by five spaces, and AudioUtils formats
        // both.
        holder.timeView.setText(AudioUtils.formatTime(video.getDuration()) + "     " + AudioUtils.formatSize(video.getSize()));

        RequestOptions options = new RequestOptions();
        options.error(R.drawable.thumb_video);
        options.placeholder(R.drawable.thumb_video);
        // The path is wrapped as a file Uri, and the video thumbnail drawable is shown while
        // loading and if loading fails.
        Glide.with(context).applyDefaultRequestOptions(options).load(Uri.fromFile(new File(video.getPath()))).into(holder.thumbView);

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Callbacks receive adapter positions. The value returned by onItemLongClick becomes the
     * long-click listener's result, so returning true consumes the event.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private ImageView thumbView;
        private ImageView moreButton;
        private CheckBox checkBox;
        private ImageView playIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            playIcon = itemView.findViewById(R.id.iv_play_default);


            itemView.setOnClickListener(view -> {
                onItemClicked(view);
            });

            itemView.setOnLongClickListener(view -> onItemLongClicked(view));

            moreButton.setOnClickListener(view -> {
                onMoreClicked(view);
            });
        }

        /**
         * The position is read at click time rather than captured at bind time, so it follows
         * later moves and removals.
         */
        private void onItemClicked(View view) {
            listener.onItemClick(getAdapterPosition());
        }

        private boolean onItemLongClicked(View view) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClicked(View view) {
            listener.onMoreClick(getAdapterPosition());
        }
    }
}
