/*
 * Describes one image from the device's media, or an album's cover standing for the whole album,
 * and passes it between components as a Parcelable. The fields are final and set only in the
 * constructors or when read from a parcel. getUri picks the address to open, preferring the file
 * path over the MediaStore id.
 */
package com.fennolor.art.studio.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

/**
 * A saved image, or an album's cover with the album's name and count.
 */
public class ImageItem implements Parcelable {
    public final String name;
    public final int count;
    public final boolean isAlbum;
    public final long imageId;
    public final int orientation;
    public final String dataPath;

    public ImageItem(Context context, String name, int count, boolean isAlbum, long imageId, int orientation, String dataPath) {
        this.name = name;
        this.count = count;
        this.isAlbum = isAlbum;
        this.imageId = imageId;
        this.orientation = orientation;
        this.dataPath = dataPath;
    }

    public ImageItem(Context context, String name, int count, boolean isAlbum, long imageId, int orientation) {
        // Without a path, getUri always falls back to the MediaStore row built from imageId.
        this(context, name, count, isAlbum, imageId, orientation, null);
    }

    /** The image's file when its path is known, else its MediaStore row. */
    public Uri getUri() {
        // For example, imageId 42 with no path gives the external images content URI with /42
        // appended.
        return dataPath != null ? Uri.fromFile(new File(dataPath)) : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
    }

    /**
     * Reads in the same order writeToParcel writes; isAlbum travels as an int, 1 for true.
     */
    protected ImageItem(Parcel in) {
        name = in.readString();
        count = in.readInt();
        isAlbum = in.readInt() == 1;
        imageId = in.readLong();
        orientation = in.readInt();
        dataPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(isAlbum ? 1 : 0);
        dest.writeLong(imageId);
        dest.writeInt(orientation);
        dest.writeString(dataPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
