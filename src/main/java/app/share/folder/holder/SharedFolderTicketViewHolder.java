/*
 * Binds a shared folder ticket row, whose only text is the ticket owner's name. A click anywhere
 * on the row opens that ticket through the listener, which is cast to SharedFolderFragment. The
 * click handler is set once in the constructor and reads the row at click time, so it always uses
 * the row setRow bound last.
 */
package app.share.folder.holder;

import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;

/**
 * ViewHolder of one shared folder ticket.<br>
 *
 * @see SharedFolderTicketViewHolder.TicketClickListener
 */
public class SharedFolderTicketViewHolder extends RowViewHolder<FileData, SelectableItem<FileData>> {
    public final TextView titleText;

    /**
     * Assigned after construction; while it is null, row clicks are ignored.
     */
    public TicketClickListener listener;

    public SharedFolderTicketViewHolder(final View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.tv_view_shared_folder_ticket_list_item_title);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    ((SharedFolderFragment) listener).openTicket((SharedFolderFragment.SharedFolderTicketData) row.data);
                }
            }
        });
    }

    @Override
    public void setRow(final SelectableItem<FileData> row) {
        this.row = row;
        // The title is the ticket owner's name, taken from the ticket data.
        titleText.setText(((SharedFolderFragment.SharedFolderTicketData) row.data).ticketOwnerName);
    }

    public interface TicketClickListener {
    }
}
