/*
 * Dagger subcomponent that injects a FileSearchFragment, built through its abstract builder.
 */
package app.backup.phone;

import app.filesearch.trash.FileSearchFragment;

public interface HeaderSubcomponent extends dagger.android.AndroidInjector<FileSearchFragment> {

    public static abstract class HeaderBuilder extends dagger.android.AndroidInjector.Builder<FileSearchFragment> {
    }
}
