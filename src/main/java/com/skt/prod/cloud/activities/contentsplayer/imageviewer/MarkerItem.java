package com.skt.prod.cloud.activities.contentsplayer.imageviewer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One photo on the album map: where it was taken, its thumbnail, and the file it stands for.
 * timestamp holds the file id (the viewer and the deletion filter match it against file ids);
 * updatedAt is the photo's time, which picks the newest photo of a cluster for its thumbnail.
 */
public class MarkerItem implements ClusterItem, Parcelable {
    public final long timestamp;
    public final double latitude;
    public final double longitude;
    public final String label;
    public final long updatedAt;

    public MarkerItem(long timestamp, double latitude, double longitude, String label, long updatedAt) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
        this.updatedAt = updatedAt;
    }

    protected MarkerItem(Parcel in) {
        timestamp = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        label = in.readString();
        updatedAt = in.readLong();
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(label);
        dest.writeLong(updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MarkerItem> CREATOR = new Creator<MarkerItem>() {
        @Override
        public MarkerItem createFromParcel(Parcel in) {
            return new MarkerItem(in);
        }

        @Override
        public MarkerItem[] newArray(int size) {
            return new MarkerItem[size];
        }
    };
}
