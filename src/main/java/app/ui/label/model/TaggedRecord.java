/*
 * Label item carrying a long value and a transfer task, both fixed at construction.
 */
package app.ui.label.model;

import app.transfer.task.TransferTask;

public class TaggedRecord extends LabelItemBase {

    public final long createdAt;
    public final TransferTask payload;

    public TaggedRecord(final long createdAt, final TransferTask payload) {
        this.createdAt = createdAt;
        this.payload = payload;
    }

}
