/*
 * Pairs a transfer item with an offset; a negative offset makes the constructor throw
 * IllegalArgumentException.
 */
package app.story.download;

import app.transfer.task.TransferTask;

public final class OffsetItem {
    public final TransferTask item;
    public final long offset;

    public OffsetItem(long offset, TransferTask item) {
        if (offset < 0) {
            throw new IllegalArgumentException();
        }
        this.offset = offset;
        this.item = item;
    }
}
