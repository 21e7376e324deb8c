package com.skt.prod.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file entry that stands for a zip file to be unpacked: besides the file's own data it carries
 * the unzip request (the zip file and the folder it is unpacked into) for the page that opens it.
 */
public class UnzipFileData extends FileData {
    /** The pending unzip request; cleared once a page has taken it. */
    public UnzipData unzipData;

    public UnzipFileData() {
        super();
    }

    public UnzipFileData(FileData data, UnzipData unzipData) {
        super(data);
        this.unzipData = unzipData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(unzipData, flags);
    }

    public static final Parcelable.Creator<UnzipFileData> CREATOR = new Parcelable.Creator<UnzipFileData>() {
        @Override
        public UnzipFileData createFromParcel(Parcel in) {
            FileData data = FileData.CREATOR.createFromParcel(in);
            UnzipData unzipData = in.readParcelable(UnzipData.class.getClassLoader());
            return new UnzipFileData(data, unzipData);
        }

        @Override
        public UnzipFileData[] newArray(int size) {
            return new UnzipFileData[size];
        }
    };

    /**
     * An unzip request: the zip file and the folder that receives its contents.
     */
    public static class UnzipData implements Parcelable {
        public FileData folderData;
        public FileData fileData;

        public UnzipData(FileData folderData, FileData fileData) {
            this.folderData = folderData;
            this.fileData = fileData;
        }

        protected UnzipData(Parcel in) {
            folderData = in.readParcelable(FileData.class.getClassLoader());
            fileData = in.readParcelable(FileData.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(folderData, flags);
            dest.writeParcelable(fileData, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<UnzipData> CREATOR = new Parcelable.Creator<UnzipData>() {
            @Override
            public UnzipData createFromParcel(Parcel in) {
                return new UnzipData(in);
            }

            @Override
            public UnzipData[] newArray(int size) {
                return new UnzipData[size];
            }
        };
    }
}
