package app.backup.phone;

import app.filesearch.trash.FileSearchFragment;

public interface HeaderSubcomponent extends a0.b.a<FileSearchFragment> {

    public static abstract class HeaderBuilder extends a0.b.a.a_2<FileSearchFragment> {
    }
}
