package app.marker

// Marker interface with no members.
interface Marker
