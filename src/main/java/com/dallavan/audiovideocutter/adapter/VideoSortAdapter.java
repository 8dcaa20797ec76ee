/*
 * Shows a reorderable list of videos, built on the same row layout as the music sort list with the
 * artist line hidden. A touch-down on a row's drag handle asks DragStartListener to begin a drag,
 * and onItemMove and onItemSwiped, from DragCallback, reorder or shorten the caller's list in
 * place. Removal by swipe or by the remove button is refused with a toast when the list holds two
 * or fewer items; only the swipe path reports the list to VideoListListener.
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
import com.dallavan.audiovideocutter.callback.VideoListListener;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qb.ad.sdk.R;

import java.util.Collections;
import java.util.List;

public class VideoSortAdapter extends RecyclerView.Adapter implements DragCallback {

    private Context context;
    /**
     * Held by reference, so moves and removals change the caller's list.
     */
    private List<VideoModel> videoList;
    private DragStartListener dragListener;
    private VideoListListener listChangeListener;

    public VideoSortAdapter(List<VideoModel> videoList, Context context, DragStartListener dragListener, VideoListListener listChangeListener) {
        this.videoList = videoList;
        this.context = context;
        this.dragListener = dragListener;
        this.listChangeListener = listChangeListener;
    }



    @NonNull
    public VideoSortHolder createVideoSortHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the music sort row layout; with a null parent, its root's XML layout params are
        // not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_audio, null);
        return new VideoSortHolder(view);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVideoSortHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoSortHolder) holder, position);
    }

    public void bindViewHolder(@NonNull final VideoSortHolder holder, int position) {
        VideoModel video = videoList.get(position);
        holder.titleView.setText(video.getTitle());
        // The duration is formatted into the artist line, but that view is then hidden, so only
        // the title shows.
        holder.artistView.setText(AudioUtils.formatTime(video.getDuration()));
        holder.artistView.setVisibility(View.GONE);

        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.drawable.thumb_default);
        options.error(R.drawable.thumb_default);
        // The thumbnail is loaded from the video path. The listener shows the fallback image on
        // failure and hides it on success, and it returns false so Glide still updates thumbView.
        Glide.with(context).applyDefaultRequestOptions(options).load(video.getPath()).listener(new RequestListener<Drawable>() {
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

        // A new touch listener replaces the old one on each bind. ACTION_DOWN on the handle starts
        // the drag at once, and returning false lets the event continue.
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
        return videoList.size();
    }

    @Override
    public void onItemSwiped(int position, RecyclerView.ViewHolder viewHolder) {
        // A swipe with three or more items removes the row, so four items become three. With two
        // or fewer, the list is left alone and a full refresh redraws the swiped row.
        if(videoList.size() > 2) {
            videoList.remove(position);
            listChangeListener.onVideosChanged(videoList);
            // The swiped holder's background is reset to the normal item colour before its removal
            // is animated, because the view may be recycled.
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.sort_item_background));
            notifyItemRemoved(position);
        } else {
            Toast.makeText(context, context.getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder) {
        // Out-of-range positions skip the move, yet true is still returned.
        if (fromPosition < videoList.size() && toPosition < videoList.size()) {
            if (fromPosition < toPosition) {
                // Adjacent swaps shift each item between the two positions by one: moving 0 to 2
                // on [A,B,C] gives [B,C,A].
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(videoList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(videoList, i, i - 1);
                }
            }
            // The dragged row's background is reset to the normal item colour on every move call.
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.sort_item_background));
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    /**
     * An inner, non-static class, so the remove handler can reach videoList and context.
     */
    public class VideoSortHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView removeButton;
        private ImageView dragHandle;
        private ImageView defaultImage;
        private TextView titleView;
        private TextView artistView;

        public VideoSortHolder(View itemView) {
            super(itemView);

            dragHandle = itemView.findViewById(R.id.iv_scroll);
            titleView = itemView.findViewById(R.id.tv_title);
            artistView = itemView.findViewById(R.id.tv_artist);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            removeButton = itemView.findViewById(R.id.iv_remove);
            defaultImage = itemView.findViewById(R.id.iv_default);

            removeButton.setOnClickListener(view -> {
                onRemoveClick(view);
            });
        }

        private void onRemoveClick(View view) {
            // getAdapterPosition() is NO_POSITION (-1) while a layout change is pending.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // Keeps the same two-item floor as swiping; removal here does not notify
            // VideoListListener and redraws the whole list.
            if(videoList.size() > 2) {
                videoList.remove(getAdapterPosition());
                notifyDataSetChanged();
            } else {
                Toast.makeText(context, context.getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }
}
