/*
 * The five kinds of media: image, video, music, recording and document.
 */
package app.content.model;

public enum MediaType {
    IMAGE,
    VIDEO,
    MUSIC,
    RECORDING,
    DOCUMENT,
}
