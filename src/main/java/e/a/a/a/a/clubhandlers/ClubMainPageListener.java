/*
 * Adapts the select-mode base to the club main screen. Construction passes the base activity and
 * page string to the superclass, and each animateTo call forwards its progress value to the club
 * main activity's onProgressChanged.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

import app.base.activity.ToolbarBaseActivity;
import e.a.a.a.a.h.clubselect.SelectModeBase;

public class ClubMainPageListener extends SelectModeBase {
    public final ClubMainActivity activity;

    public ClubMainPageListener(
            final ClubMainActivity clubMain, final ToolbarBaseActivity base, final String onClickPage
    ) {
        super(base, onClickPage);
        this.activity = clubMain;
    }

    @Override
    public void animateTo(int progress) {
        activity.onProgressChanged(progress);
    }
}
