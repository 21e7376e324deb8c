/*
 * Keeps the given OnMarkerAddedCallback in a final field of a FileOperationType subclass and adds
 * nothing else.
 */
package maps.fragment;

import maps.fragment.internal.FileOperationType;

public final class ProxyStub extends FileOperationType {
    public final OnMarkerAddedCallback onMarkerDragListener;

    public ProxyStub(OnMarkerAddedCallback onMarkerDragListener) {
        this.onMarkerDragListener = onMarkerDragListener;
    }

}
