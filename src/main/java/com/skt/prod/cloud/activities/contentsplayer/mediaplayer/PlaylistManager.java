/*
 * Keeps one process-wide playlist store that hands out integer ids: addPlaylist stores a deep copy
 * of a playlist under a fresh id, and getPlaylist returns it only while it is still the latest
 * one. Only one playlist is held at a time, and a cache update through onUpdate drops it, so
 * holders of an older id get null. Playlist holds PlaylistItems plus a current index, and a
 * PlaylistItem can be written to and rebuilt from a Parcel.
 */
package com.skt.prod.cloud.activities.contentsplayer.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.skt.prod.cloud.model.FileData;

import app.util2.CharSequenceUtil;
import app.cache.listener.CacheListener;
import app.util3.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlaylistManager implements CacheListener {
    /**
     * The nested holder class makes the JVM create the instance on first access to
     * InstanceHolder.instance, and class initialisation makes that creation thread-safe.
     */
    public static class InstanceHolder {
        public static final PlaylistManager instance = new PlaylistManager();
    }
    public Pair<Integer, Playlist> lastPlaylist;
    public AtomicInteger nextId = new AtomicInteger(0);

    /**
     * Any cache change drops the stored playlist, so later getPlaylist calls return null for every
     * id.
     */
    @Override
    public void onUpdate() {
        lastPlaylist = null;
    }

    public static class PlaylistItem implements Parcelable {
        public enum Status2 {
            NONE(0),
            PROGRESS(1),
            CANCELED(2),
            SUCCESS(3),
            FAILURE(4),;

            public int code;

            Status2(int code) {
                this.code = code;
            }
        }
        public enum Source {
            LOCAL_FILE(0),
            SERVER_FILE(1),;

            public int code;

            Source(int code) {
                this.code = code;
            }

            /**
             * Maps codes 0 and 1 back to their constants; any other code gives null, which the
             * parcel constructor then stores as the source.
             */
            public static Source fromCode(int code) {
                switch (code) {
                    case 0: return LOCAL_FILE;
                    case 1: return SERVER_FILE;
                    default:
                        return null;
                }
            }
        }

        public final Source source;
        public Status2 status = Status2.NONE;
        public String path = "";
        public FileData fileData;
        public boolean pending = false;

        public static final Creator<PlaylistItem> CREATOR = new Creator<PlaylistItem>() {
            @Override
            public PlaylistItem createFromParcel(Parcel source) {
                return new PlaylistItem(source);
            }

            @Override
            public PlaylistItem[] newArray(int size) {
                return new PlaylistItem[size];
            }
        };

        public PlaylistItem(@NonNull Source source) {
            this.source = source;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: source code, status code,
         * path, FileData, then pending as a byte. Changing one side without the other shifts every
         * later field. A status code outside 0 to 4 gives a null status.
         */
        public PlaylistItem(@NonNull Parcel source) {
            this.source = Source.fromCode(source.readInt());
            switch (source.readInt()) {
                case 0: this.status = Status2.NONE; break;
                case 1: this.status = Status2.PROGRESS; break;
                case 2: this.status = Status2.CANCELED; break;
                case 3: this.status = Status2.SUCCESS; break;
                case 4: this.status = Status2.FAILURE; break;
                default: this.status = null; break;
            }
            this.path = source.readString();
            this.fileData = source.readParcelable(FileData.class.getClassLoader());
            this.pending = source.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(source.code);
            dest.writeInt(status.code);
            dest.writeString(path);
            dest.writeParcelable(fileData, flags);
            dest.writeByte((byte) (pending ? 1 : 0));
        }

        /**
         * Builds a new FileData from the source's, so changes to the copy's file data do not reach
         * the original; a null fileData stays null.
         */
        public PlaylistItem(@NonNull PlaylistItem src) {
            this.source = src.source;
            this.status = src.status;
            this.path = src.path;
            if (src.fileData != null) {
                this.fileData = new FileData(src.fileData);
            }
            this.pending = src.pending;
        }

        /**
         * A server file counts as available only when the local file's length equals the expected
         * size, e.g. 600 of 1000 bytes on disk gives false; a local file only needs to exist. An
         * empty path gives false.
         */
        public boolean isFileAvailable() {
            if (!CharSequenceUtil.isEmpty(path)) {
                final File file = new File(this.path);
                if (file.exists()) {
                    if (source == Source.SERVER_FILE) {
                        return fileData.fileSize == file.length();
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A local item needs a download whenever its file is unavailable, and a server item needs
         * one after a failed attempt; otherwise the pending flag decides.
         */
        public boolean needsDownload() {
            if (source == Source.LOCAL_FILE) {
                return !isFileAvailable();
            }
            if (source == Source.SERVER_FILE) {
                if (status == Status2.FAILURE) {
                    return true;
                }
            }
            return pending;
        }

        /**
         * Prefers the name from the file data, then the name FileUtils takes from the path, and
         * returns an empty string when neither is set.
         */
        public String getDisplayName() {
            if (this.fileData != null) {
                return this.fileData.fileName;
            } else if (this.path != null) {
                return FileUtils.getFileName(path);
            }
            return "";
        }
    }

    public static class Playlist {
        public List<PlaylistItem> items = new ArrayList<>();
        /**
         * -1 means there is no current item; addFile moves it to 0 on the first add.
         */
        public int currentIndex = -1;

        public Playlist() {
        }

        public Playlist(@NonNull Playlist src) {
            for (PlaylistItem item : src.items) {
                items.add(new PlaylistItem(item));
            }
            this.currentIndex = src.currentIndex;
        }

        /**
         * Unlike getItemAt, this does no bounds check, so the playlist must have a current item
         * before it is called.
         */
        public PlaylistItem getCurrentItem() {
            return items.get(currentIndex);
        }

        public PlaylistItem getItemAt(int index) {
            if (items.isEmpty() || index < 0 || index >= items.size()) {
                return null;
            }
            return items.get(index);
        }

        /**
         * Compares by identity, so an item copied into another playlist never counts as current in
         * the original.
         */
        public boolean isCurrent(PlaylistItem item) {
            return getCurrentItem() == item;
        }

        public void addFile(FileData fileData) {
            if (fileData == null) {
                return;
            }
            PlaylistItem item = new PlaylistItem(PlaylistItem.Source.SERVER_FILE);
            item.fileData = fileData;
            this.items.add(item);
            if (this.currentIndex == -1) {
                this.currentIndex = 0;
            }
        }

        public int size() {
            return items.size();
        }

        public boolean isAtStart() {
            return currentIndex == 0;
        }

        /**
         * True when the index points at the last item, e.g. index 2 of 3 items; an empty list with
         * index -1 gives false here and in isAtStart.
         */
        public boolean isAtEnd() {
            return currentIndex != -1 && currentIndex == items.size() - 1;
        }
    }

    public Playlist newPlaylist() {
        return new Playlist();
    }

    /**
     * Each item is copied, so later changes to the argument do not affect the stored playlist. Ids
     * count up from 0: after two adds, getPlaylist(1) returns the second playlist and
     * getPlaylist(0) returns null, because only the latest is kept.
     */
    public int addPlaylist(Playlist playlist) {
        Playlist copy = new Playlist(playlist);
        int nextId = this.nextId.getAndIncrement();
        lastPlaylist = new Pair<>(nextId, copy);
        return nextId;
    }

    public Playlist getPlaylist(int id) {
        return (lastPlaylist != null && lastPlaylist.first == id) ? lastPlaylist.second : null;
    }
}
