/*
 * Refreshes the flags on the restore screen's items, then shows the selection fragment.
 * doInBackground walks the activity's phoneData items in place. It sets hasPermission from the
 * app's runtime permissions and isSupport from the restorer's per-API check. onPostExecute then
 * replaces the activity's content area with a PhoneDataRestoreSelectFragment built from that same
 * phoneData. Because the items are the activity's own objects, the fragment sees the flags written
 * here.
 */
package app.contact.model;

import com.cysanix.clink.api.ClinkAPIConst;
import com.skt.prod.cloud.activities.phone.PhoneDataRestoreActivity;
import com.skt.prod.cloud.model.PhoneData;

import app.backup.module.PhoneDataManager;
import app.permission2.PermissionManager;
import app.phonedata.restore.PhoneDataRestoreSelectFragment;
import app.util.Utilities;
import app.util3.CancelableTask;

import java.util.List;

public class RestoreLoadTask extends CancelableTask<Void, Void, Void> {

    public final PhoneDataRestoreActivity activity;

    public RestoreLoadTask(PhoneDataRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {

        List<PhoneData.Item> items = activity.phoneData.items;

        for (int i = 0; i < items.size(); i++) {
            PhoneData.Item item = items.get(i);

            // Most cases check a runtime permission first. When it is missing, both flags become
            // false without asking the restorer. Otherwise hasPermission is true and isSupport
            // comes from the restorer. Item types not listed here keep whatever flags they already
            // had.
            switch (item.itemType) {
                case 0:
                    if (PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.CONTACTS})) {
                        item.hasPermission = true;
                        item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.CONTACTS);
                    } else {
                        item.hasPermission = false;
                        item.isSupport = false;
                    }
                    break;

                case 1:
                    if (PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.SMS})) {
                        item.hasPermission = true;
                        // Example: with SMS granted, isSupport is true only if the restorer
                        // reports both the SMS and MMS APIs as granted. A single false makes the
                        // item unsupported.
                        item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.SMS) &&
                                ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.MMS);
                    } else {
                        item.hasPermission = false;
                        item.isSupport = false;
                    }
                    break;

                case 2:
                    if (PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.PHONE})) {
                        item.hasPermission = true;
                        item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.CALLLOG);
                    } else {
                        item.hasPermission = false;
                        item.isSupport = false;
                    }
                    break;

                case 10:
                    if (PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.CALENDAR})) {
                        item.hasPermission = true;
                        item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.CALENDAR);
                    } else {
                        item.hasPermission = false;
                        item.isSupport = false;
                    }
                    break;

                // Type 12 is always unsupported. Like 13, 20 and 22 below, it never touches
                // hasPermission, so that flag keeps its previous value for these types.
                case 12:
                    item.isSupport = false;
                    break;

                case 13:
                    item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.APPLICATION);
                    break;

                case 20:
                    item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.ALARM);
                    break;

                case 21:
                    // Type 21 needs both the STORAGE permission and the ability to modify system
                    // settings. If either is missing, both flags are cleared.
                    if (PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.STORAGE}) && Utilities.canModifySystemSettings()) {
                        item.hasPermission = true;
                        item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.RINGTONE);
                    } else {
                        item.hasPermission = false;
                        item.isSupport = false;
                    }
                    break;

                case 22:
                    item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.WALLPAPER);
                    break;

                case 23:
                    // Type 23 depends only on the system-settings check, with no runtime
                    // permission involved.
                    if (Utilities.canModifySystemSettings()) {
                        item.hasPermission = true;
                        item.isSupport = ((PhoneDataManager) activity.dataRestorer).isPermissionGranted(ClinkAPIConst.API_ID.SYSTEM_SETTING);
                    } else {
                        item.hasPermission = false;
                        item.isSupport = false;
                    }
                    break;
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // This runs on the main thread after the loop, so the fragment is built from the already
        // updated phoneData. It replaces whatever occupies the activity's content layout.
        PhoneDataRestoreSelectFragment fragment = PhoneDataRestoreSelectFragment.newInstance(activity.phoneData);
        androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(activity.getContentLayoutId(), fragment);
        // commit schedules the transaction rather than running it immediately.
        ft.commit();
    }
}
