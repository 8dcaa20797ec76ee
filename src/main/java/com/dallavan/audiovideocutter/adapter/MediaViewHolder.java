/*
 * Holds the four views of a media row and fills them from an AbsModel. bind sets the title and a
 * size-and-details line, then loads a center-cropped Glide thumbnail whose placeholder, error
 * image and source path depend on the type argument.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.audiovideocutter.model.AbsModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    ImageView thumbnail;
    TextView sizeText;
    TextView dateText;

    /**
     * The layout must contain name, avatar, size and dateCreate views; dateText is looked up here
     * but bind never sets it.
     */
    public MediaViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.name);
        thumbnail = itemView.findViewById(R.id.avatar);
        sizeText = itemView.findViewById(R.id.size);
        dateText = itemView.findViewById(R.id.dateCreate);
    }

    /**
     * Bind types. TYPE_VIDEO loads the thumbnail from the file path; any other value loads it
     * from the cover path.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    public static void bind(Context context,MediaViewHolder holder, AbsModel model, int type) {
        holder.nameText.setText(model.getTitle());
        // The line is formatSize of the size, two spaces, then formatPath applied to the path
        // joined with two spaces and the formatted duration.
        holder.sizeText.setText(AudioUtils.formatSize(model.getSize())+"  "+AudioUtils.formatPath(model.getPath()+"  "+AudioUtils.formatDuration(model.getDuration())));
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        // Placeholder and error use the same drawable, so a failed image looks like the loading
        // state.
        if (type == TYPE_VIDEO) {
            options.error(R.drawable.thumb_video);
            options.placeholder(R.drawable.thumb_video);
        } else {
            options.placeholder(R.drawable.thumb_audio);
            options.error(R.drawable.thumb_audio);
        }
        // Primary items load their thumbnail from the file path, secondary ones from the cover path
        Glide.with(context)
                .applyDefaultRequestOptions(options)
                .load(type == TYPE_VIDEO ? model.getPath() : model.getCoverPath())
                .into(holder.thumbnail);

    }

}
