package com.skt.prod.cloud.workers;

final class PhoneDataAutoBackupTypes {

    private PhoneDataAutoBackupTypes() {
    }

    /**
     * The phone data types selected in the hope-types bit set, in the order the settings screen
     * lists them; empty when none is selected.
     */
    public static java.util.List<Integer> getAutoBackupTypes(int hopeTypes, app.backup.module.ModuleObserver module) {
        app.backup.module.BitFlags flags = new app.backup.module.BitFlags(hopeTypes);
        java.util.ArrayList<Integer> types = new java.util.ArrayList<>();
        for (int type : app.autosave.dialog.PhoneDataAutoSaveFragment.permissionCodes) {
            if (flags.hasFlag(type)) {
                types.add(type);
            }
        }
        return types;
    }
}
