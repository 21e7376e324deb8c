/*
 * Compares two items by passing the keys keySelector extracts to the wrapped comparator.
 */
package app.contact.model

class KeyComparator<T>(
	private val comparator: Comparator<Any?>,
	private val keySelector: (T) -> Any?
) : Comparator<T> {
	override fun compare(a: T, b: T) =
		comparator.compare(keySelector(a), keySelector(b))

}
