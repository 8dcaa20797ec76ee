/*
 * Adds artist, album and bitrate to the shared media fields and carries them through a Parcel. The
 * parent's fields go first and these three follow, and the Parcel constructor reads them back in
 * that same order, so the write method and the constructor must change together.
 */
package com.dallavan.audiovideocutter.model;

import android.os.Parcel;

/**
 * An audio file, from the media store or from the app's own table.
 */
public class MusicModel extends AbsModel {
    private String artist;
    private String album;
    private String bitrate;

    public MusicModel() {
    }

    protected MusicModel(Parcel in) {
        super(in);
        artist = in.readString();
        album = in.readString();
        bitrate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(bitrate);
    }

    /**
     * The platform rebuilds a MusicModel from a Parcel through this field, which calls the Parcel
     * constructor above.
     */
    public static final Creator<MusicModel> CREATOR = new Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel in) {
            return new MusicModel(in);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }
}
