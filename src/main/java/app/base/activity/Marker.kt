package app.base.activity

/**
 * Generic marker interface with type parameter T and no members.
 */
interface Marker<T>
