/*
 * Open ClassCastException subtype that callers can catch separately or extend.
 */
package core

public open class CastException(message: String) : ClassCastException(message)
