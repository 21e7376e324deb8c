package app.backup.phone;

import app.filesearch.trash.OverQuotaFragment;

public interface ItemSubcomponent extends a0.b.a<OverQuotaFragment> {

    public static abstract class ItemBuilder extends a0.b.a.a_2<OverQuotaFragment> {
    }
}
