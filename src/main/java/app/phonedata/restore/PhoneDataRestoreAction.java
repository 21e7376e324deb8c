/*
 * Bridges a permission request to the restore import: it holds the select fragment, the chosen
 * items and the select-all flag, and once the request resolves it adds an ImportTask to the
 * fragment's task group. That task later opens write settings or starts the restore.
 */
package app.phonedata.restore;

import android.util.Pair;
import android.util.SparseArray;

import app.base.activity.BaseActivity;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;

/**
 * Permission callback whose two outcomes, onGranted() and onDenied(), do the same thing: both start
 * an ImportTask with the stored items and flag.
 */
public class PhoneDataRestoreAction implements BaseActivity.PermissionCallback {
    public final PhoneDataRestoreSelectFragment controller;
    public final ArrayList items;
    public final boolean selectAll;

    /**
     * The selected list is stored as given, not copied here, so the task sees any change made to
     * it before it runs.
     */
    public PhoneDataRestoreAction(PhoneDataRestoreSelectFragment controller, ArrayList selected, boolean clicked){
        super();
        this.controller = controller;
        this.items = selected;
        this.selectAll = clicked;
    }

    @Override
    public void onGranted() {
        ArrayList items = this.items;
        boolean selectAll = this.selectAll;
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.controller);
        CancelableTask<Void, Void, SparseArray<Pair<Boolean, Boolean>>> task = new ImportTask(this, selectAll, items);
        task.stopAndReturn();
        group.addTask(task);
    }


    @Override
    public void onDenied() {
        ArrayList items = this.items;
        boolean selectAll = this.selectAll;
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.controller);
        CancelableTask<Void, Void, SparseArray<Pair<Boolean, Boolean>>> task = new ImportTask(this, selectAll, items);
        task.stopAndReturn();
        group.addTask(task);
    }
}
