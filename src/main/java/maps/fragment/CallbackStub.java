/*
 * Keeps an OnInfoWindowClickListener, given at construction, in a final field of an
 * EditUploadController subclass and adds nothing else.
 */
package maps.fragment;

import maps.fragment.internal.EditUploadController;

public final class CallbackStub extends EditUploadController {
    public final GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener;

    public CallbackStub(GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener) {
        this.onInfoWindowClickListener = onInfoWindowClickListener;
    }

}
