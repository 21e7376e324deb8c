package app.share.folder.list;

import android.content.DialogInterface;

import app.content.model.ShareLink;

/**
 * Positive button of the release/delete question: removes the link through the row's actions.
 * alive tells a release of a live link from the deletion of an expired one; both remove it.
 */
public class ShareLinkDeleteListener implements DialogInterface.OnClickListener {

    public final LinkShareActions actions;
    public final boolean alive;
    public final ShareLink link;

    public ShareLinkDeleteListener(LinkShareActions actions, boolean alive, ShareLink link) {
        this.actions = actions;
        this.alive = alive;
        this.link = link;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        actions.removeLink(link);
    }
}
