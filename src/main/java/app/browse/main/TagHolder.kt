/*
 * Holds an Int key and an arbitrary tag value together as one immutable pair.
 */
package app.browse.main

class TagHolder(
    val tagKey: Int,
    val tag: Any
)
