package app.backup.phone;

import app.filesearch.trash.OverQuotaNoticeFragment;

public interface ActionSubcomponent extends a0.b.a<OverQuotaNoticeFragment> {

    public static abstract class ActionBuilder extends a0.b.a.a_2<OverQuotaNoticeFragment> {
    }
}
