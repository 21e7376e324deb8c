package app.callback

/**
 * Declares no members; implementers share only the type itself.
 */
interface Marker
