package maps.fragment.internal;

import android.os.IInterface;

/**
 * The remote UI settings of a map.
 */
public interface UiSettingsDelegate extends IInterface {
}
