/*
 * Binds one ShareLink to a row: its title, the downloads left, its clickable link, the due date
 * and the whole days remaining. It works out whether the link is alive from the download counts
 * and the server time held by the preference manager. It then sets up the release/send and delete
 * buttons to match. Each click handler checks the listener for null and casts it to
 * LinkShareActions, which owns the fragment the confirmation dialog is built on.
 */
package app.share.folder.holder;

import androidx.core.text.HtmlCompat;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;
import app.content.model.ShareLink;
import app.share.folder.list.CancelDialogListener;
import app.share.folder.list.LinkShareActions;
import app.share.folder.list.ShareLinkDeleteListener;
import app.ui.dialog.CloudDialog;
import app.util2.DateTimeUtils;
import app.base.AppContext;
import app.startup.BaseCloudApplication;

import java.util.Calendar;


/**
 * ViewHolder of one share link.<br>
 *
 * @see ShareLinkViewHolder.ShareLinkListener
 */
public class ShareLinkViewHolder extends RowViewHolder<ShareLink, SelectableItem<ShareLink>> {

    /**
     * Date pattern read from resources once per holder and used for the due date text.
     */
    public final String datePattern;
    /**
     * Must be a LinkShareActions instance, because every click handler casts it to that type; when
     * it is null, clicks do nothing.
     */
    public final ShareLinkListener listener;
    public final TextView nameText;
    public final TextView linkText;
    public final TextView allowedCountText;
    public final TextView remainTimeText;
    public final TextView dueDateText;
    public final TextView releaseButton;
    public final TextView deleteButton;
    /**
     * The link last bound; the click handlers read this field when clicked, so they act on the
     * current row.
     */
    public ShareLink shareLink;

    public ShareLinkViewHolder(View itemView, final ShareLinkListener listener) {
        super(itemView);
        this.listener = listener;
        datePattern = CloudApplication.getInstance().getResources().getString(R.string.cal_yyyyMMdd_and);
        nameText = (TextView) itemView.findViewById(R.id.tv_content_name);
        linkText = (TextView) itemView.findViewById(R.id.tv_link_address);
        allowedCountText = (TextView) itemView.findViewById(R.id.tv_link_allowed_count);
        remainTimeText = (TextView) itemView.findViewById(R.id.remain_time);
        dueDateText = (TextView) itemView.findViewById(R.id.tv_content_share_due_date);
        releaseButton = (TextView) itemView.findViewById(R.id.btn_share_link);
        deleteButton = (TextView) itemView.findViewById(R.id.btn_cancel_link);
    }

    /**
     * Resets every text, enabled state and click listener on each call, so a recycled holder keeps
     * nothing from its previous link.
     */
    @Override
    public void setRow(SelectableItem<ShareLink> row) {
        this.row = row;
        this.shareLink = row.data;
        /*
         * set content/folder name
         */
        nameText.setText(shareLink.title);
        /*
         * set allowed count
         */
        if (shareLink.maxDownloadCount != 0) {
            final Application cloudApplication = CloudApplication.getInstance();
            // Shows the downloads left. For example, max 10 with current 3 shows 7; a max of 0
            // takes the unlimited branch.
            final String allowedText = cloudApplication.getString(R.string.share_access_count_format_and, (shareLink.maxDownloadCount - shareLink.currentDownloadCount));
            allowedCountText.setText(allowedText);
        } else {
            allowedCountText.setText(R.string.share_link_access_unlimited);
        }
        /*
         * set link url
         */
        linkText.setText(HtmlCompat.fromHtml(shareLink.url, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The listener is replaced on each bind and opens the link through the actions.
        linkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((LinkShareActions) listener).openLink(shareLink);
                }
            }
        });

        /*
         * set period
         */
        final Calendar due = Calendar.getInstance();
        // Expiry and creation times are parsed from ISO 8601 strings into calendars.
        due.setTime(DateTimeUtils.parseIso8601(shareLink.expiredYmdt));
        final Calendar elapsed = Calendar.getInstance();
        elapsed.setTime(DateTimeUtils.parseIso8601(shareLink.createdYmdt));
        /*
         * set remaining days
         */
        final Calendar now = Calendar.getInstance();
        // "now" comes from the server time kept by the preference manager rather than the device
        // clock.
        now.setTimeInMillis(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getServerTimeMillis());
        // The exact milliseconds until expiry, clamped at 0. It is taken before the calendars are
        // cut to midnight, so a link that expires later today still counts as alive.
        final long gap = Math.max(0, due.getTimeInMillis() - now.getTimeInMillis());
        /*
         * reset both to midnight so that only whole days are counted
         */
        due.set(Calendar.HOUR_OF_DAY, 0);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        /*
         * set the date text
         */
        dueDateText.setText(DateTimeUtils.format(due.getTime(), datePattern));
        // Whole days between the two midnights. For example, expiry on the 12th at 15:00 and now
        // on the 10th at 09:00 gives 2; a link expiring later today gives 0 while still alive.
        final long remainDay = Math.max((due.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24), 0);
        remainTimeText.setText(String.format(((BaseCloudApplication) AppContext.context).getString(R.string.share_access_day_format_and), remainDay));
        /*
         * activates buttons depending on alive
         */
        final boolean alive = (shareLink.maxDownloadCount == 0 || shareLink.maxDownloadCount - shareLink.currentDownloadCount > 0) && gap > 0;
        // A live link can be sent, and its second button reads release; otherwise sending is
        // disabled, its click listener is dropped and the button reads delete.
        if (alive) {
            releaseButton.setEnabled(true);
            releaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ((LinkShareActions) listener).sendLink(shareLink);
                    }
                }
            });
            deleteButton.setText(R.string.share_release);
        } else {
            releaseButton.setEnabled(false);
            releaseButton.setOnClickListener(null);
            deleteButton.setText(R.string.share_delete);
        }
        /*
         * set delete link listener
         */
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    final LinkShareActions actions = (LinkShareActions) listener;
                    // The question text depends on alive; the yes listener receives the actions,
                    // alive and the link, and the no listener receives the actions.
                    final CloudDialog dialog = CloudDialog.buildTwoChoiceDialog(actions.fragment.getActivity(), null,
                            actions.fragment.getString(alive ? R.string.share_release_question : R.string.share_link_delete_history_question),
                            actions.fragment.getString(R.string.common_yes), actions.fragment.getString(R.string.common_no),
                            new ShareLinkDeleteListener(actions, alive, shareLink), new CancelDialogListener(actions), null);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Listener of the share link actions.<br>
     *
     * @see LinkShareActions
     */
    public interface ShareLinkListener {

    }

}
