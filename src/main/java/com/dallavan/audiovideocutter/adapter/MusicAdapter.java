/*
 * Lists saved audio files for a studio screen, with a selection mode driven by the inActionMode
 * and allSelected fields of the StudioAudioFragment it shares. Each row shows title, duration and
 * size, plus an image chosen by the item's type. Outside action mode, taps, long presses and the
 * more button go to MusicItemListener. In action mode the row shows a checkbox, and taps or checks
 * set the item's selected flag, keep allSelected up to date and call studio.toggleItemSelection.
 * View types split rows by calendar day against the previous row, yet both use the same layout.
 */
package com.dallavan.audiovideocutter.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.audiovideocutter.fragment.StudioAudioFragment;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter{

    /**
     * Indexed directly by adapter positions; set by the constructor and by setMusicList.
     */
    private List<MusicModel> musicList;
    private MusicItemListener listener;
    private boolean multiSelect;

    /**
     * Shared selection state: inActionMode decides what each row shows and how taps act, and
     * allSelected is both read and written from here and from the fragment.
     */
    private StudioAudioFragment studio;

    public interface MusicItemListener {
        void onItemClick(int position);

        void onMoreClick(int position);

        /**
         * The returned value becomes the long-click result, so true consumes the press.
         */
        boolean onItemLongClick(int position);
    }

    public MusicAdapter(List<MusicModel> musicList, MusicItemListener listener, StudioAudioFragment studio, boolean multiSelect) {
        this.musicList = musicList;
        this.listener = listener;
        this.studio = studio;
        this.multiSelect = multiSelect;
    }

    public void setMusicList(List<MusicModel> musicList) {
        this.musicList = musicList;
        // Every visible row is rebound from the new list.
        notifyDataSetChanged();
    }

    @NonNull
    public MusicViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both view types inflate item_studio_audio, so the day split only separates recycling
        // pools. getItemViewType returns no other value, so the null return is not reached.
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.item_studio_audio, null);
                return new MusicViewHolder(view);
            }
            case 1: {
                View view = inflater.inflate(R.layout.item_studio_audio, null);
                return new MusicViewHolder(view);
            }
        }
        return null;
    }

    public void bindItemViewHolder(@NonNull MusicViewHolder holder, int position) {
        final MusicModel music = musicList.get(position);
        // setChecked runs onCheckChanged when the checked state changes. In action mode, binding
        // can therefore write the selection back to the model and notify studio.
        holder.checkBox.setChecked(musicList.get(position).isSelected());

        holder.titleText.setText(music.getTitle());
        holder.detailText.setText(AudioUtils.formatDuration(music.getDuration())+" | "+AudioUtils.formatSize(music.getSize()));

        // Type 1 shows the cut thumbnail; any other type shows the merged one.
        if (music.getType() == 1) {
            holder.thumb.setImageResource(R.drawable.thumb_cut);
        } else {
            holder.thumb.setImageResource(R.drawable.thumb_merged);
        }

        if (studio.inActionMode) {
            if (studio.allSelected)
                holder.checkBox.setChecked(musicList.get(position).isSelected());
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }
    }

    // Type 0 starts a new day compared with the previous item, type 1 continues the same day
    @Override
    public int getItemViewType(int position) {
        // dateTime must be a numeric string in milliseconds, or parseLong throws. Dividing by
        // 86400000 gives whole days since the epoch, so 172800000 gives day 2.
        long currentDay = Long.parseLong(musicList.get(position).getDateTime()) / (1000 * 60 * 60 * 24);
        long previousDay = 0;
        if (position != 0) {
            previousDay = Long.parseLong(musicList.get(position - 1).getDateTime()) / (1000 * 60 * 60 * 24);
        }
        // Example: a previous row on day 19000 and a current row on day 18998 give distance 2 and
        // type 0. Both on the same day give 0 and type 1. A current day after the previous one
        // gives a negative distance and type 1.
        long distance = previousDay - currentDay;
        if (position == 0) {
            return 0;
        } else if (distance >= 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((MusicViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, detailText;
        private CheckBox checkBox;
        private ImageView thumb, moreButton;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_name);
            detailText = itemView.findViewById(R.id.tv_date_time);
            thumb = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            checkBox = itemView.findViewById(R.id.checkbox);

            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckChanged(compoundButton, isChecked));

            itemView.setOnClickListener(v -> {
                onItemClicked(v);
            });

            itemView.setOnLongClickListener(v -> onItemLongClicked(v));

            moreButton.setOnClickListener(v -> onMoreClicked(v));
        }

        /**
         * Only acts in action mode. Checking an item counts all selected items and sets
         * allSelected once every item is selected, for example at the third check in a list of
         * three. Unchecking always clears allSelected.
         */
        private void onCheckChanged(CompoundButton compoundButton, boolean isChecked) {
            if (studio.inActionMode) {
                if (isChecked) {
                    musicList.get(getAdapterPosition()).setSelected(true);
                    long countSelected = 0;
                    for (MusicModel item:musicList) {
                        if (item.isSelected()) ++countSelected;
                    }
                    if (countSelected == musicList.size()) studio.allSelected = true;
                } else {
                    studio.allSelected = false;
                    musicList.get(getAdapterPosition()).setSelected(false);
                }
                studio.toggleItemSelection(checkBox, getAdapterPosition());
            }
        }

        private void onItemClicked(View v) {
            // NO_POSITION (-1) until the layout after setMusicList or a removal
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // In action mode a tap flips the item's selected flag and mirrors it on the checkbox;
            // otherwise the position goes to the listener. allSelected is cleared in both cases.
            if (studio.inActionMode) {
                MusicModel musicModel = musicList.get(getAdapterPosition());
                studio.allSelected = false;
                if (musicModel.isSelected()) {
                    musicModel.setSelected(false);
                    checkBox.setChecked(musicModel.isSelected());
                } else {
                    musicModel.setSelected(true);
                    checkBox.setChecked(musicModel.isSelected());
                }
                studio.toggleItemSelection(checkBox, getAdapterPosition());
            } else listener.onItemClick(getAdapterPosition());
            studio.allSelected = false;
        }

        /**
         * Long presses reach the listener even in action mode.
         */
        private boolean onItemLongClicked(View v) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClicked(View v) {
            listener.onMoreClick(getAdapterPosition());
        }
    }
}
