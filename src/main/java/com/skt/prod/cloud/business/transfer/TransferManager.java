/*
 * Defines the callback contracts used to follow transfers and an immutable upload request that can
 * be sent through a Parcel. UploadRequestInfo takes its four values once, either from a caller or
 * from a Parcel, and writes them back in that same order.
 */
package com.skt.prod.cloud.business.transfer;

import android.os.Parcel;
import android.os.Parcelable;

public interface TransferManager {

    interface TransferListener {

    }

    interface TransferCallback {
        /** A transfer of this request ended in success (true) or was removed (false). */
        default void onTransferChanged(long requestId, boolean added) {
        }
    }

    /** Follows single transfers: queued, then finished with or without success. */
    interface ItemListener {
        void onItemQueued(long id);

        void onItemFinished(long id, boolean success);
    }

    /** The state of the automatic upload as the screens show it (CloudTransferManager.AutoUploadState). */
    interface AutoUploadStatus {

    }

    /**
     * Its fields are final, so after either constructor runs they never change.
     */
    class UploadRequestInfo implements Parcelable {
        public final String filePath;
        public final boolean overwrite;
        public final long fileSize;
        public final long modifiedTime;

        public UploadRequestInfo(String filePath, boolean overwrite, long fileSize, long modifiedTime) {
            this.filePath = filePath;
            this.overwrite = overwrite;
            this.fileSize = fileSize;
            this.modifiedTime = modifiedTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filePath);
            // The boolean goes into the Parcel as a single byte, 1 for true and 0 for false; the
            // reader treats any nonzero byte as true.
            dest.writeByte(overwrite ? (byte) 1 : (byte) 0);
            dest.writeLong(fileSize);
            dest.writeLong(modifiedTime);
        }

        /**
         * Reads the values in the exact order writeToParcel wrote them; changing one side without
         * the other shifts every later value.
         */
        public UploadRequestInfo(Parcel in) {
            filePath = in.readString();
            overwrite = in.readByte() != 0;
            fileSize = in.readLong();
            modifiedTime = in.readLong();
        }

        /**
         * Android uses this static CREATOR to rebuild objects, and arrays of them, from a Parcel.
         */
        public static final Creator<UploadRequestInfo> CREATOR = new Creator<UploadRequestInfo>() {
            @Override
            public UploadRequestInfo createFromParcel(Parcel in) {
                return new UploadRequestInfo(in);
            }

            @Override
            public UploadRequestInfo[] newArray(int size) {
                return new UploadRequestInfo[size];
            }
        };
    }
}
