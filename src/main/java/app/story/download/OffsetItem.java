package app.story.download;

import app.transfer.task.TransferItem;

public final class OffsetItem {
    public final TransferItem item;
    public final long offset;

    public OffsetItem(long offset, TransferItem item) {
        // Negative offsets are rejected. Zero is allowed.
        if (offset < 0) {
            throw new IllegalArgumentException();
        }
        this.offset = offset;
        this.item = item;
    }
}
