/*
 * Carries no data, and equality is by identity since nothing is overridden.
 */
package app.album.model

class EmptyModel()
