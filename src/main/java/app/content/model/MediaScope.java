/*
 * Three named media scopes with no attached data.
 */
package app.content.model;

public enum MediaScope {
	AllMedia, OnlyImage, OlyMine
}
