/*
 * Parcelable pair of a MediaData item and an integer index, unchangeable once built. writeToParcel
 * writes the media data first and then the index, and the private Parcel constructor reads them
 * back in that same order, so the two must change together. CREATOR is what the Parcelable
 * framework uses to rebuild instances and arrays.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer;

import android.os.Parcel;
import android.os.Parcelable;

import com.skt.prod.cloud.model.MediaData;

public final class IndexedMediaData implements Parcelable {
    public static final Parcelable.Creator<IndexedMediaData> CREATOR
            = new Parcelable.Creator<IndexedMediaData>() {

        public IndexedMediaData createFromParcel(Parcel source) {
            return new IndexedMediaData(source);
        }

        public IndexedMediaData[] newArray(int size) {
            return new IndexedMediaData[size];
        }
    };

    public final MediaData mediaData;

    public final int index;

    public IndexedMediaData(MediaData MediaData, int index) {
        this.mediaData = MediaData;
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaData, flags);
        dest.writeInt(index);
    }

    private IndexedMediaData(Parcel source) {
        // MediaData's class loader is passed so readParcelable can resolve that class when
        // unparcelling.
        mediaData = source.readParcelable(MediaData.class.getClassLoader());
        index = source.readInt();
    }
}
