/*
 * Dagger subcomponent that injects an OverQuotaFragment, built through its abstract builder.
 */
package app.backup.phone;

import app.filesearch.trash.OverQuotaFragment;

public interface ItemSubcomponent extends dagger.android.AndroidInjector<OverQuotaFragment> {

    public static abstract class ItemBuilder extends dagger.android.AndroidInjector.Builder<OverQuotaFragment> {
    }
}
