/*
 * Holds a camera update after passing it to CollectionUtil.checkNotNull, for GoogleMap.moveCamera
 * to send.
 */
package maps.fragment;

import app.common.CollectionUtil;
import maps.dynamic.CameraUpdate;

public final class CameraUpdateWrapper {

    public final CameraUpdate cameraUpdate;

    public CameraUpdateWrapper(CameraUpdate camUpd) {
        CollectionUtil.checkNotNull(camUpd);
        cameraUpdate = camUpd;
    }
}
