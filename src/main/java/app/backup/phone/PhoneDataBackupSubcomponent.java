/*
 * Dagger subcomponent that injects a PhoneDataBackupFragment, with an abstract builder for Dagger
 * to implement.
 */
package app.backup.phone;

import app.phonedata.restore.PhoneDataBackupFragment;

public interface PhoneDataBackupSubcomponent extends dagger.android.AndroidInjector<PhoneDataBackupFragment> {

    public static abstract class PhoneDataBackupBuilder extends dagger.android.AndroidInjector.Builder<PhoneDataBackupFragment> {
    }
}
