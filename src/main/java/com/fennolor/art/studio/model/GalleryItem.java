/*
 * Describes one gallery entry and carries it between Android components as a Parcelable. The
 * factories build the two ready-to-use kinds, an asset or a device file, both marked downloaded;
 * packs still to download are built through the public fields. getImagePath turns whichever
 * location is set into a string an image loader can open.
 */
package com.fennolor.art.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A frame, sticker or overlay, or a pack of them. Type 0 lies in the app's assets, type 2 on the
 * device (a downloaded pack), type 1 is a pack still to download. Status 1 is not downloaded, 2
 * downloaded.
 */
public class GalleryItem implements Parcelable {
    public String name;
    public int type;
    /**
     * A plain new item starts as not downloaded.
     */
    public int status = 1;
    public String assetPath;
    public String sdcardPath;
    public String thumbUrl;
    public String url;
    /**
     * Empty rather than null by default; getOnlineType also maps a null read back from a parcel to
     * empty.
     */
    public String onlineType = "";
    public boolean locked;
    public boolean flagged;

    public GalleryItem() {
    }

    public static GalleryItem fromAsset(String name, String assetPath) {
        GalleryItem item = new GalleryItem();
        item.name = name;
        item.type = 0;
        item.status = 2;
        item.assetPath = assetPath;
        return item;
    }

    public static GalleryItem fromFile(String name, String path) {
        GalleryItem item = new GalleryItem();
        item.name = name;
        item.type = 2;
        item.status = 2;
        item.sdcardPath = path;
        return item;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field must go at the
     * same place in both, or every later value shifts.
     */
    protected GalleryItem(Parcel in) {
        name = in.readString();
        type = in.readInt();
        status = in.readInt();
        assetPath = in.readString();
        sdcardPath = in.readString();
        thumbUrl = in.readString();
        url = in.readString();
        onlineType = in.readString();
        // Booleans travel as ints, 1 for true, to pair with writeInt in writeToParcel.
        locked = in.readInt() == 1;
        flagged = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(assetPath);
        dest.writeString(sdcardPath);
        dest.writeString(thumbUrl);
        dest.writeString(url);
        dest.writeString(onlineType);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getOnlineType() {
        return onlineType == null ? "" : onlineType;
    }

    /** Where its image is: the file on the device, the asset path, or the thumbnail (a downloaded pack's folder is no image). */
    public String getImagePath() {
        if (sdcardPath != null && !new File(sdcardPath).isDirectory()) {
            return "file://" + sdcardPath;
        }
        if (assetPath != null) {
            return "file:///android_asset/" + assetPath;
        }
        // Null when none of the three locations is set.
        return thumbUrl;
    }
}
