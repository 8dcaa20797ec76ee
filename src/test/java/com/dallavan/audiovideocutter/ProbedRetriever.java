package com.dallavan.audiovideocutter;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import device.Probe;

/**
 * The device's MediaMetadataRetriever in the tests: any data source is probed with ffprobe when
 * it is set, as files are made while the app runs.
 */
@Implements(MediaMetadataRetriever.class)
public class ProbedRetriever extends ShadowMediaMetadataRetriever {

    @Override
    public void setDataSource(DataSource source) {
        // Probed when set, since the app makes files while the tests run.
        Map<String, String> info = Probe.probe(AppTest.pathOf(source));
        // Keys pair with codes by index. Keys ffprobe did not report are not added.
        String[] keys = {"duration", "artist", "album", "title", "width", "height"};
        int[] codes = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_TITLE,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
        for (int i = 0; i < keys.length; i++) {
            if (info.containsKey(keys[i])) {
                addMetadata(source, codes[i], info.get(keys[i]));
            }
        }
        // The source is recorded after its metadata is in place.
        super.setDataSource(source);
    }
}
