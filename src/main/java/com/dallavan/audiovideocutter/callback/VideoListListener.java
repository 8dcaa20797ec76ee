package com.dallavan.audiovideocutter.callback;

import com.dallavan.audiovideocutter.model.VideoModel;

import java.util.List;

/**
 * Told of the video list after a row was removed from it.
 */
public interface VideoListListener {
    /**
     * Receives the list as it stands after the removal.
     */
    void onVideosChanged(List<VideoModel> videos);
}
