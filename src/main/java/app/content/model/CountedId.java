/*
 * Pairs a long unique id with an int count.
 */
package app.content.model;

public class CountedId {
	public long uniqueId;
	public int count;
	
	public CountedId(long uniqueId, int count) {
		this.uniqueId = uniqueId;
		this.count = count;
	}
}
