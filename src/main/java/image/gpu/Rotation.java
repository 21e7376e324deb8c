/*
 * Four image orientations in 90-degree steps, from none to 270.
 */
package image.gpu;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;
}
