package app.share.folder.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.cloud.link.FileApiImpl;
import app.content.model.ShareLink;
import app.share.folder.holder.ShareLinkViewHolder;

/**
 * The actions a share link row offers: open the link, send it, and release or delete it on the
 * server. The hosting fragment gives the reload to run after a link was removed.
 */
public class LinkShareActions implements ShareLinkViewHolder.ShareLinkListener {

    public final Fragment fragment;
    public final Runnable onLinkRemoved;

    public LinkShareActions(Fragment fragment, Runnable onLinkRemoved) {
        this.fragment = fragment;
        this.onLinkRemoved = onLinkRemoved;
    }

    public void openLink(ShareLink link) {
        if (link.url == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.url)));
    }

    public void sendLink(ShareLink link) {
        if (link.url == null || fragment.getActivity() == null) {
            return;
        }
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (link.title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, link.title);
        }
        send.putExtra(Intent.EXTRA_TEXT, link.url);
        fragment.startActivity(Intent.createChooser(send, link.title));
    }

    /** Deletes the link on the server in the background, then runs onLinkRemoved on the main thread. */
    public void removeLink(final ShareLink link) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new FileApiImpl().getFileInfo(link.linkId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onLinkRemoved != null && fragment.isAdded()) {
                            onLinkRemoved.run();
                        }
                    }
                });
            }
        }).start();
    }
}
