/*
 * Adds a resolution text to the shared media fields and carries it through a Parcel after the
 * parent's fields. The write method and the Parcel constructor must keep the same order.
 */
package com.dallavan.audiovideocutter.model;

import android.os.Parcel;

/**
 * A video file, from the media store or from the app's own table.
 */
public class VideoModel extends AbsModel {
    private String resolution;

    public VideoModel() {
    }

    protected VideoModel(Parcel in) {
        super(in);
        resolution = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(resolution);
    }

    /**
     * The platform rebuilds a VideoModel from a Parcel through this field, which calls the Parcel
     * constructor above.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
