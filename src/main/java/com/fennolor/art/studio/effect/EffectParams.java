/*
 * Holds the two adjust-screen choices as a mutable pair that is copied, compared and sent through
 * a Parcel. writeToParcel and the Parcel constructor must keep the same field order: texture
 * first, then overlay.
 */
package com.fennolor.art.studio.effect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The adjust screen's choice: a light effect (overlayIndex) and a texture (textureIndex); 0 is none.
 */
public class EffectParams implements Parcelable {
    public int textureIndex;
    public int overlayIndex;

    public EffectParams() {
    }

    /**
     * Copies the values rather than sharing the object, so later edits to either object leave the
     * other unchanged.
     */
    public EffectParams(EffectParams other) {
        copyFrom(other);
    }

    protected EffectParams(Parcel in) {
        textureIndex = in.readInt();
        overlayIndex = in.readInt();
    }

    /**
     * True when either index differs; for example, texture 2 and overlay 0 against texture 2 and
     * overlay 1 gives true.
     */
    public boolean differsFrom(EffectParams other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void copyFrom(EffectParams other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
    }

    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            return new EffectParams(in);
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
