/*
 * Declares an empty interface, so implementers take on no members.
 */
package app.search

interface FileBundle {}
