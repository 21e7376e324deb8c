/*
 * Dagger subcomponent that injects dependencies into an OverQuotaNoticeFragment, with an abstract
 * builder for Dagger to implement.
 */
package app.backup.phone;

import app.filesearch.trash.OverQuotaNoticeFragment;

import dagger.android.AndroidInjector;

public interface ActionSubcomponent extends AndroidInjector<OverQuotaNoticeFragment> {

    public static abstract class ActionBuilder extends AndroidInjector.Builder<OverQuotaNoticeFragment> {
    }
}
