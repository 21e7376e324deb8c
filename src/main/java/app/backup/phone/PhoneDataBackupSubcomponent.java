package app.backup.phone;

import app.phonedata.restore.PhoneDataBackupFragment;

public interface PhoneDataBackupSubcomponent extends a0.b.a<PhoneDataBackupFragment> {

    public static abstract class PhoneDataBackupBuilder extends a0.b.a.a_2<PhoneDataBackupFragment> {
    }
}
