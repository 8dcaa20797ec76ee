/*
 * Lists studio videos with a check box for multi-selection, sharing selection state with the
 * owning StudioVideoFragment through its public inEditMode and allSelected fields. In edit mode
 * each row shows its check box instead of the more button. Checking, unchecking or tapping a row
 * updates the item's selected flag, adjusts allSelected and calls studio.toggleSelection. Outside
 * edit mode, taps, long taps and more-button taps go to the OnItemActionListener, and the fragment
 * also serves as the lifecycle owner for Glide thumbnail loads.
 */
package com.dallavan.audiovideocutter.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.audiovideocutter.fragment.StudioVideoFragment;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qb.ad.sdk.R;

import java.util.List;

public class VideoSelectAdapter extends RecyclerView.Adapter {

    private List<VideoModel> videos;
    private OnItemActionListener listener;
    /**
     * The fragment whose inEditMode and allSelected fields are read and written by binding and by
     * the check and click handlers.
     */
    private StudioVideoFragment studio;
    private boolean selectionMode;

    public VideoSelectAdapter(List<VideoModel> videos, OnItemActionListener listener,
                              StudioVideoFragment studio, boolean selectionMode) {
        this.videos = videos;
        this.listener = listener;
        this.studio = studio;
        this.selectionMode = selectionMode;
    }

    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    public VideoSelectHolder createVideoSelectHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_studio_video_first_item, null);
        return new VideoSelectHolder(view);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVideoSelectHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoSelectHolder) holder, position);
    }

    public void bindViewHolder(@NonNull final VideoSelectHolder holder, int position) {
        VideoModel video = videos.get(position);
        // The box mirrors the model's selected flag. If this changes the box's state, the listener
        // set in the holder runs, and in edit mode it writes the flag back and calls
        // toggleSelection.
        holder.checkBox.setChecked(videos.get(position).isSelected());
        holder.nameView.setText(video.getTitle());
        holder.durationView.setText(AudioUtils.formatTime(video.getDuration()));

        RequestOptions options = new RequestOptions();
        options.centerCrop();
        // Type 1 uses the cut thumbnail as both placeholder and error image, and every other type
        // uses the merged one. The two ternaries are written in opposite order but pick the same
        // drawable.
        options.placeholder(video.getType() == 1 ? R.drawable.thumb_cut : R.drawable.thumb_merged);
        options.error(video.getType() != 1 ? R.drawable.thumb_merged : R.drawable.thumb_cut);
        // Glide is bound to the fragment, so requests follow its lifecycle. The listener shows the
        // fallback image on failure and hides it on success, returning false so Glide still sets
        // the target.
        Glide.with(studio).applyDefaultRequestOptions(options).load(video.getPath()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.defaultImage.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.defaultImage.setVisibility(View.GONE);
                return false;
            }
        })
                .into(holder.thumbView);
        // In edit mode with everything selected, the box is set again from the model. Check box
        // and more-button visibility are set on each bind because holders are recycled.
        if (studio.inEditMode) {
            if (studio.allSelected) {
                holder.checkBox.setChecked(videos.get(position).isSelected());
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    public interface OnItemActionListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);
    }

    public class VideoSelectHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView durationView;
        private ImageView thumbView;
        private ImageView moreButton;
        private CheckBox checkBox;
        private ImageView defaultImage;

        public VideoSelectHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            durationView = itemView.findViewById(R.id.tv_date_time);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            checkBox = itemView.findViewById(R.id.checkbox);
            defaultImage = itemView.findViewById(R.id.iv_df);

            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                onCheckedChanged(compoundButton, b);
            });

            itemView.setOnClickListener(view -> {
                onItemClicked(view);
            });

            itemView.setOnLongClickListener(view -> onItemLongClicked(view));

            moreButton.setOnClickListener(view -> {
                onMoreClicked(view);
            });
        }

        /**
         * Checking marks the item and sets allSelected only when every item is selected, for
         * example when the third of three boxes is checked after the other two. Unchecking always
         * clears allSelected. Either way the fragment is told through toggleSelection.
         */
        private void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (studio.inEditMode) {
                if (isChecked) {
                    videos.get(getAdapterPosition()).setSelected(true);
                    boolean allChecked = true;
                    for (VideoModel videoModel : videos) {
                        // The non-short-circuit & still visits every item, and the result stays
                        // true only if all of them are selected.
                        allChecked = allChecked & videoModel.isSelected();
                    }
                    if(allChecked) {
                        studio.allSelected = true;
                    }
                } else {
                    studio.allSelected = false;
                    videos.get(getAdapterPosition()).setSelected(false);
                }
                studio.toggleSelection(checkBox, getAdapterPosition());
            }
        }

        private void onItemClicked(View view) {
            // NO_POSITION (-1) until the layout after setVideos or a removal
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // In edit mode a tap flips the item's selected flag and sets the box to match; when
            // that changes the box's state, its change listener runs onCheckedChanged as well.
            if (studio.inEditMode) {
                VideoModel video = videos.get(getAdapterPosition());
                studio.allSelected = false;

                if (video.isSelected()) {
                    video.setSelected(false);
                    checkBox.setChecked(video.isSelected());
                } else {
                    video.setSelected(true);
                    checkBox.setChecked(video.isSelected());
                }

                studio.toggleSelection(checkBox, getAdapterPosition());
            } else {
                listener.onItemClick(getAdapterPosition());
            }
            // allSelected is cleared after every tap, whether or not the list is in edit mode.
            studio.allSelected=false;
        }

        /**
         * Long clicks return the listener's answer, so the listener can consume the event.
         */
        private boolean onItemLongClicked(View view) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClicked(View view) {
            listener.onMoreClick(getAdapterPosition());
        }
    }
}
