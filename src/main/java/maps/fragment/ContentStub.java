/*
 * Keeps the OnCameraChangeListener passed to the constructor in a final field of a ContentBase
 * subclass, adding nothing else.
 */
package maps.fragment;

import maps.fragment.internal.ContentBase;

public final class ContentStub extends ContentBase {
    public final GoogleMap.OnCameraChangeListener onCameraChangeListener;

    public ContentStub(GoogleMap.OnCameraChangeListener onCameraChangeListener) {
        this.onCameraChangeListener = onCameraChangeListener;
    }

}
