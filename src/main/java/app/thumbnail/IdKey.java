/*
 * Cache key identified by an integer value.
 */
package app.thumbnail;

public class IdKey extends CacheKey {
	public final int value;
	public boolean pending;
	public boolean cacheable = true;

	public IdKey(int value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		// For any object that is not an IdKey, this falls back to reference equality, which
		// returns false.
		if (o == null || !(o instanceof IdKey)) {
			return super.equals(o);
		}
		// Only value is compared, so pending and cacheable do not affect equality or the hash.
		return this.value == ((IdKey) o).value;
	}

	@Override
	public int hashCode() {
		return this.value;
	}
}
