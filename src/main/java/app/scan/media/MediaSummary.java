/*
 * Holds the newest addition time in milliseconds, its id and the matching item count; toString
 * gives a form such as 42000/7/3.
 */
package app.scan.media;

public class MediaSummary {
	public long timestamp;
	public long id;
	public int itemCount;

	public MediaSummary(long timestamp, long id, int itemCount) {
		this.timestamp = timestamp;
		this.id = id;
		this.itemCount = itemCount;
	}
    @Override
	public String toString() {
		return timestamp + "/" + id + "/" + itemCount;
	}
}
