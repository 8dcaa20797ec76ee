/*
 * Shows an ordered list of music items that can be reordered by dragging and shortened by a swipe
 * or the remove button, editing the caller's list in place. A touch-down on a row's drag handle
 * asks the DragStartListener to start a drag, and onItemMove and onItemSwiped implement
 * DragCallback for whatever drives that drag. Both removal paths refuse to shrink the list below
 * two items and show a toast instead; only a swipe reports the new list to the ListChangeListener.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.callback.DragCallback;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qb.ad.sdk.R;

import java.util.Collections;
import java.util.List;

public class MusicSortAdapter extends RecyclerView.Adapter implements DragCallback {

    private Context context;
    /**
     * This is the caller's list itself, not a copy, so moves and removals here change it directly.
     */
    private List<MusicModel> musicList;
    private DragStartListener dragListener;
    private ListChangeListener listChangeListener;

    public MusicSortAdapter(List<MusicModel> musicList, Context context, DragStartListener dragListener, ListChangeListener listChangeListener) {
        this.musicList = musicList;
        this.context = context;
        this.dragListener = dragListener;
        this.listChangeListener = listChangeListener;
    }

    @NonNull
    public MusicSortHolder createMusicSortHolder(@NonNull ViewGroup parent, int viewType) {
        // Because the parent is null, the layout params of the row root from the XML are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_audio, null);
        return new MusicSortHolder(view);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMusicSortHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MusicSortHolder) holder, position);
    }

    public void bindViewHolder(@NonNull final MusicSortHolder holder, int position) {
        final MusicModel music = musicList.get(position);

        holder.titleView.setText(music.getTitle());
        holder.artistView.setText(music.getArtist());
        // The fallback image and background are set again on every bind because holders are
        // recycled; the fallback's visibility is left to the Glide listener below.
        holder.defaultImage.setImageResource(R.drawable.thumb_audio);
        holder.itemContainer.setBackgroundColor(context.getResources().getColor(R.color.sort_item_background));


        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.drawable.thumb_default);
        options.error(R.drawable.thumb_default);
        // Loads the cover into thumbView. The listener shows the fallback image when loading fails
        // and hides it once a cover arrives, and returning false in both callbacks lets Glide
        // still apply the error drawable or the loaded image to the target.
        Glide.with(context).applyDefaultRequestOptions(options).load(music.getCoverPath()).listener(new RequestListener<Drawable>() {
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

        // Only ACTION_DOWN starts a drag, so pressing the handle begins it at once; returning
        // false leaves the event to other handlers.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public void onItemSwiped(int position, RecyclerView.ViewHolder viewHolder) {
        // With three items one swipe leaves two, and a further swipe is refused: the list is left
        // unchanged and notifyDataSetChanged redraws the swiped row back into place.
        if (musicList.size() > 2) {
            musicList.remove(position);
            // The listener receives the same list object that was just shortened.
            listChangeListener.onListChanged(musicList);
            notifyItemRemoved(position);
        } else {
            Toast.makeText(context, context.getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder) {
        // Positions at or past the end skip the move, but true is still returned.
        if (fromPosition < musicList.size() && toPosition < musicList.size()) {
            if (fromPosition < toPosition) {
                // Step-by-step swaps move one item and shift the others by one. For example,
                // moving 1 to 3 on [A,B,C,D] gives [A,C,D,B].
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(musicList, i, i + 1);
                }
            } else {
                // Moving upward mirrors the loop above: moving 3 to 1 on [A,B,C,D] gives
                // [A,D,B,C].
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(musicList, i, i - 1);
                }
            }
            Logger.log("xxx moveeeeeeeeeee");
            // A single move notification matches the net effect of all the swaps, so RecyclerView
            // animates one item.
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    public interface ListChangeListener {
        void onListChanged(List<MusicModel> newList);
    }

    /**
     * An inner, non-static class, so the remove handler can read and change the adapter's list and
     * context.
     */
    public class MusicSortHolder extends RecyclerView.ViewHolder {
        private View itemContainer;
        private View dragHandle;
        private ImageView thumbView;
        private ImageView removeButton;
        private ImageView defaultImage;
        private TextView titleView;
        private TextView artistView;

        public MusicSortHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_sort);
            dragHandle = itemView.findViewById(R.id.iv_scroll);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            removeButton = itemView.findViewById(R.id.iv_remove);
            defaultImage = itemView.findViewById(R.id.iv_default);
            titleView = itemView.findViewById(R.id.tv_title);
            artistView = itemView.findViewById(R.id.tv_artist);

            removeButton.setOnClickListener(view -> {
                onRemoveClick(view);
            });
        }

        private void onRemoveClick(View view) {
            // A second tap before the layout after the last removal finds no row.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // This path keeps the same two-item minimum as swiping, reports nothing to the
            // ListChangeListener, and refreshes the whole list rather than animating one removal.
            if (musicList.size() > 2) {
                musicList.remove(getAdapterPosition());
                notifyDataSetChanged();
            } else {
                Toast.makeText(context, context.getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
