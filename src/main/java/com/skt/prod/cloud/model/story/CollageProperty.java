package com.skt.prod.cloud.model.story;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.story.model.CreationKind;

/**
 * A collage card: the frame its cells follow, the filter on its photos (0 for none) and its
 * photos in cell order. The base fields are parcelled first, then these.
 */
public class CollageProperty extends BaseProperty {

    @SerializedName("FRAME_TYPE")
    private long frameType;

    @SerializedName("FILTER_TYPE")
    private long filterType;

    @SerializedName("COLLAGE_LIST")
    private List<CollageDesc> collageList = new ArrayList<>();

    public CollageProperty(CreationType creationType) {
        super();
        setCreationType(creationType);
    }

    protected CollageProperty(Parcel parcel) {
        super(parcel);
        frameType = parcel.readLong();
        filterType = parcel.readLong();
        List<CollageDesc> list = parcel.createTypedArrayList(CollageDesc.CREATOR);
        collageList = list != null ? list : new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(frameType);
        parcel.writeLong(filterType);
        parcel.writeTypedList(collageList);
    }

    public static final Parcelable.Creator<CollageProperty> CREATOR = new Parcelable.Creator<CollageProperty>() {
        @Override
        public CollageProperty createFromParcel(Parcel parcel) {
            return new CollageProperty(parcel);
        }

        @Override
        public CollageProperty[] newArray(int size) {
            return new CollageProperty[size];
        }
    };

    @Override
    public CreationKind creationKind() {
        return CreationKind.COLLAGE;
    }

    public long getFrameType() {
        return frameType;
    }

    public void setFrameType(long frameType) {
        this.frameType = frameType;
    }

    public long getFilterType() {
        return filterType;
    }

    public void setFilterType(long filterType) {
        this.filterType = filterType;
    }

    public List<CollageDesc> getCollageList() {
        return collageList;
    }

    public void setCollageList(List<CollageDesc> collageList) {
        this.collageList = collageList;
    }
}
