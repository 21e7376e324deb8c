/*
 * Progress callback that, on each progress call, shows the SMS change warning only when the device
 * runs KitKat or later, the item list holds an entry of type 1, and this app is the default SMS
 * app.
 */
package app.phonedata.restore;

import android.os.Build;

import app.util.Utilities;
import app.util3.ProgressCallback;

import java.util.ArrayList;

public class ImportProgressListener implements ProgressCallback {
    public final PhoneDataRestoreSelectFragment controller;
    public final ArrayList items;

    public ImportProgressListener(PhoneDataRestoreSelectFragment controller, ArrayList items){
        this.controller = controller;
        this.items = items;
    }

    @Override
    public void onProgress(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && this.controller.findItemByType(
                        this.items, 1)
                != null
                && Utilities.isDefaultSmsApp()) {
            controller.showSmsChangeWarning();
        }
    }
}
