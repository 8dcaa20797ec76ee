package com.dallavan.audiovideocutter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Values shared by audio and video items. A model whose path is "" stands for a file that was not
 * found in the media store.
 */
public abstract class AbsModel implements Parcelable {
    /**
     * "" marks a model not found in the media store, and the by-path lookups return models in that
     * state.
     */
    private String id;
    private String title;
    private String path = "";
    private long duration;
    private long size;
    private String dateTime;
    private int type;
    private boolean selected;

    protected AbsModel() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so the two must change together.
     * Subclasses read their own fields after these.
     */
    protected AbsModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        path = in.readString();
        duration = in.readLong();
        size = in.readLong();
        dateTime = in.readString();
        // selected is not parcelled, so a model read from a parcel always starts unselected.
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(dateTime);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The file name without its extension. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** In bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Epoch milliseconds, as text. */
    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /** How the file was made: 1 cut, 2 merged, 0 found on the device. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The thumbnail is decoded from the media file itself. */
    public String getCoverPath() {
        // Same value as getPath, so a model with no file has "" here too.
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
