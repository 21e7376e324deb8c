/*
 * Keeps the OnMarkerClickListener passed to the constructor in a final field of a FragmentBase
 * subclass, adding nothing else.
 */
package maps.fragment;

import maps.fragment.internal.FragmentBase;

public final class FragmentStub extends FragmentBase {
    public final GoogleMap.OnMarkerClickListener onMarkerClickListener;

    public FragmentStub(GoogleMap.OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

}
