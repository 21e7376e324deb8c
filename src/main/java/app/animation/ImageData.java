/*
 * Base holder for a loaded image of any type; recycle simply delegates to release.
 */
package app.animation;

public abstract class ImageData<T> {
    public boolean loaded = false;
    public T data;

    public ImageData(T source) {
        this.data = source;
    }

    public abstract void release();

    public void recycle() {
        release();
    }
}
