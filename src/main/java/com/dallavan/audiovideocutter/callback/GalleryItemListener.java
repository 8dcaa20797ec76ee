package com.dallavan.audiovideocutter.callback;

/**
 * Click on a row of the two-list picker.
 */
public interface GalleryItemListener {
    /**
     * Called with the position of the clicked row.
     */
    void onGalleryFileSelectListener(int position);
}
