/*
 * Background task bound to the restore select fragment whose result is a sparse array of boolean
 * pairs. When it finishes, the base class applies that array as permission states, and then the
 * task either opens write settings (select-all case) or starts the restore with its items.
 */
package app.phonedata.restore;

import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;

public class ImportTask extends PhoneDataRestoreSelectFragment.PermissionStateTask {
    public final PhoneDataRestoreAction owner;
    public final boolean selectAll;
    public final ArrayList items;

    public ImportTask(PhoneDataRestoreAction owner, boolean selectAll, ArrayList items){
        // The base task is an inner class of the select fragment, so its constructor needs the
        // controller as the enclosing instance.
        owner.controller.super();
        this.owner = owner;
        this.selectAll = selectAll;
        this.items = items;
    }

    @Override
    public void onPostExecute(Object result) {
        SparseArray<Pair<Boolean, Boolean>> sparseArray = (SparseArray<Pair<Boolean, Boolean>>) result;
        super.applyPermissionStates(sparseArray);

        if(selectAll){
            this.owner.controller.openWriteSettings(this.items);
            return;
        }

        this.owner.controller.startRestore(this.items);
    }
}
