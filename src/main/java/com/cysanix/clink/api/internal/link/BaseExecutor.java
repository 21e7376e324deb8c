/*
 * Holds what backup executors share: the Android context, the event notifier, a crypto helper and
 * a map of per-API contexts keyed by API id. It can also create the preferred backup directory.
 */
package com.cysanix.clink.api.internal.link;

import android.content.Context;
import android.util.SparseArray;

import com.cysanix.clink.api.internal.common.ClinkPreferences;
import com.cysanix.clink.libraries.utils.FileUtil;

public class BaseExecutor {
    public CrytoHelper crytoHelper;
    public Context context;
    public EventNotifier eventNotifier;
    /** Process contexts by API ID */
    public SparseArray<ApiProcessContext> apiProcessMap;

    public BaseExecutor(Context context, EventNotifier eventNotifier) {
        this.context = context;
        this.eventNotifier = eventNotifier;
        crytoHelper = new CrytoHelper();
        apiProcessMap = new SparseArray<ApiProcessContext>();
    }

    /**
     * Creates the folder only when the check on the stored or default path fails.
     */
    public void createBackupDirectoryIfNeed() {
        String backupDirectory = ClinkPreferences.getInstance(context).getBackupDirectory();
        if (!FileUtil.checkFolder(backupDirectory)) {
            FileUtil.mkFolders(backupDirectory);
        }
    }
}
