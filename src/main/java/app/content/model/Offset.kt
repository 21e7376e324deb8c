package app.content.model

/**
 * Holds an int index together with a long offset value.
 */
class Offset(
        val index: Int,
        val offset: Long)
