package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubMyActivity;

import app.base.activity.ToolbarBaseActivity;
import e.a.a.a.a.h.clubselect.ClubMySelectBase;

/**
 * Keeps the ClubMyActivity alongside the toolbar activity given to the base. The two may be
 * different objects.
 */
public class ClubMyListHolder extends ClubMySelectBase {

	public final ClubMyActivity activity;

	public ClubMyListHolder(ClubMyActivity activity, ToolbarBaseActivity base) {
		super(base);
		this.activity = activity;
	}

	/** An option picked from the menu goes to the screen, like a pick from its option sheet. */
	@Override
	public void animateTo(int position) {
		activity.onProgressChanged(position);
	}
}
