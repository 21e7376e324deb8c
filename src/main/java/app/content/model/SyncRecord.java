/*
 * Mutable record of one item's sync state: identity, remote location, transfer progress, retry
 * bookkeeping and timing. Boxed and string fields may be null as well as hold values, and equals
 * counts two nulls as matching. equals and hashCode both cover every field, so two records are
 * equal only when all of them agree, and changing any field can change the hash, which matters
 * while a record sits in a hash-based collection.
 */
package app.content.model;

public class SyncRecord {
	public long id = 0;
	public ChangeAction folder = null;
	public MediaCategory category;
	public long modifiedTime = 0;
	public long sentBytes = 0;
	public long retryTime = 0;
	public String remotePath = null;
	public Boolean shared = null;
	public Boolean deleted = null;
	public String serverId = null;
	public String checksum = null;
	public String mimeType = null;
	public Long parentId = null;
	public String name = null;

	public int status = 0;
	public int retryCount = 0;
	public boolean pending = false;
	public long startTime = 0;
	public long endTime = 0;

	@Override
	public boolean equals(Object o) {
		// An exact class match is required, so an instance of a subclass never equals a plain
		// SyncRecord.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SyncRecord that = (SyncRecord) o;

		if (id != that.id) return false;
		if (modifiedTime != that.modifiedTime) return false;
		if (sentBytes != that.sentBytes) return false;
		if (retryTime != that.retryTime) return false;
		if (status != that.status) return false;
		if (retryCount != that.retryCount) return false;
		if (pending != that.pending) return false;
		if (startTime != that.startTime) return false;
		if (endTime != that.endTime) return false;
		// Both enum-like fields are compared by reference; category is a MediaCategory enum, so ==
		// is exact for it.
		if (folder != that.folder) return false;
		if (category != that.category) return false;
		// Null-safe comparison: two nulls match, while a null and a value do not; the same pattern
		// repeats for each object field below.
		if (remotePath != null ? !remotePath.equals(that.remotePath) : that.remotePath != null)
			return false;
		if (shared != null ? !shared.equals(that.shared) : that.shared != null) return false;
		if (deleted != null ? !deleted.equals(that.deleted) : that.deleted != null) return false;
		if (serverId != null ? !serverId.equals(that.serverId) : that.serverId != null)
			return false;
		if (checksum != null ? !checksum.equals(that.checksum) : that.checksum != null)
			return false;
		if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null)
			return false;
		if (parentId != null ? !parentId.equals(that.parentId) : that.parentId != null)
			return false;
		return name != null ? name.equals(that.name) : that.name == null;

	}

	@Override
	public int hashCode() {
		// A 31-multiplier hash; each long is folded into an int by XOR of its high and low halves,
		// e.g. id 0x100000001 folds to 0.
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (folder != null ? folder.hashCode() : 0);
		result = 31 * result + (int) (modifiedTime ^ (modifiedTime >>> 32));
		result = 31 * result + (category != null ? category.hashCode() : 0);
		result = 31 * result + (int) (sentBytes ^ (sentBytes >>> 32));
		result = 31 * result + (int) (retryTime ^ (retryTime >>> 32));
		result = 31 * result + (remotePath != null ? remotePath.hashCode() : 0);
		result = 31 * result + (shared != null ? shared.hashCode() : 0);
		result = 31 * result + (deleted != null ? deleted.hashCode() : 0);
		result = 31 * result + (serverId != null ? serverId.hashCode() : 0);
		result = 31 * result + (checksum != null ? checksum.hashCode() : 0);
		result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
		result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		// Keep this field list in step with equals so equal records always hash the same.
		result = 31 * result + status;
		result = 31 * result + retryCount;
		result = 31 * result + (pending ? 1 : 0);
		result = 31 * result + (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
