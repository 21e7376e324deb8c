/*
 * Builds a bottom dialog listing six sort choices, marks the one matching the current field and
 * direction, and starts a sort on the owning file list fragment when a row is tapped. SortOption
 * joins a field and a direction and supplies each row's label and icon. fromSortAndDirection maps
 * the caller's current field and direction onto it. The click listener reaches the fragment
 * through the listener argument, which it casts to OwnerHolder.
 */
package app.pager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.browse.main.FileListFragment;
import app.browse.main.OwnerHolder;
import app.content.model.SortField;
import app.ui.dialog.BottomDimDialog;

/**
 * Sort dialog utility class.
 */
public class SortDialogs {

    /**
     * Rows are built in this order; UNKNOWN is left out, so it never appears as a choice.
     */
    public static final SortOption[] sortOrders = new SortOption[]{SortOption.NAME_ASC, SortOption.NAME_DESC, SortOption.DATE_DESC, SortOption.DATE_ASC, SortOption.SIZE_DESC, SortOption.SIZE_ASC};

    /**
     * Sort Type(SortField) & Sort Order(SortOrder)
     */
    public static enum SortOption {
        /**
         * UNKNOWN covers any field that fromSortAndDirection cannot map; it gets an empty label
         * and icon id 0.
         */
        UNKNOWN, NAME_ASC, NAME_DESC, DATE_ASC, DATE_DESC, SIZE_ASC, SIZE_DESC;

        public String getLabel() {
            Context context = CloudApplication.getInstance();
            switch (this) {
                case DATE_ASC:
                    return context.getString(R.string.sort_oldest);
                case DATE_DESC:
                    return context.getString(R.string.sort_newest);
                case NAME_ASC:
                    return context.getString(R.string.sort_name_asc);
                case NAME_DESC:
                    return context.getString(R.string.sort_name_desc);
                case SIZE_ASC:
                    return context.getString(R.string.sort_size_asc);
                case SIZE_DESC:
                    return context.getString(R.string.sort_size_desc);
                default:
                    return "";
            }
        }

        public int getIconResId() {
            switch (this) {
                case DATE_ASC:
                    return R.drawable.sort_icon_old;
                case DATE_DESC:
                    return R.drawable.sort_icon_date;
                case NAME_ASC:
                    return R.drawable.sort_icon_nameasc;
                case NAME_DESC:
                    return R.drawable.sort_icon_namedesc;
                case SIZE_ASC:
                    return R.drawable.sort_icon_size;
                case SIZE_DESC:
                    return R.drawable.sort_icon_sizebig;
                default:
                    return 0;
            }
        }

        /**
         * The mapping goes by SortField ordinal, so it follows SortField's declaration order.
         * Ordinal 2 or any other unlisted value gives UNKNOWN, and every direction other than DESC
         * counts as ascending. For example, ordinal 3 with DESC gives SIZE_DESC.
         */
        public static SortOption fromSortAndDirection(SortField sort, app.content.model.SortOrder direction) {
            // sort field ordinal 0: name, 1: date, 3: size
            switch (sort.ordinal()) {
                case 0:
                    return direction == app.content.model.SortOrder.DESC ? NAME_DESC : NAME_ASC;
                case 1:
                    return direction == app.content.model.SortOrder.DESC ? DATE_DESC : DATE_ASC;
                case 3:
                    return direction == app.content.model.SortOrder.DESC ? SIZE_DESC : SIZE_ASC;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * The listener must be an OwnerHolder, since the click handler casts it; the interface itself
     * declares no methods. If currentSort is UNKNOWN, no row is checked and every tapped option
     * counts as a change.
     */
    public static void showSortDialog(Context context, final SortField sort, final app.content.model.SortOrder direction, final SortSelectionListener listener) {
        final SortOption currentSort = SortOption.fromSortAndDirection(sort, direction);
        final BottomDimDialog dialog = new BottomDimDialog(context);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.view_dialog_option, null);

        LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        View.OnClickListener optionOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object value = v.getTag();
                // Returns without dismissing when the tapped view carries no option.
                if (value == null) {
                    return;
                }
                dialog.dismiss();
                SortOption newSort = (SortOption) value;
                // Picking the option already in use only closes the dialog.
                if (currentSort == newSort) {
                    return;
                }
                OwnerHolder holder = (OwnerHolder) listener;
                // While an earlier sort task is unfinished, the tap is ignored, and the dialog has
                // already closed.
                AsyncTask sortTask = holder.owner.sortTask;
                // start a new sort only when no sort task is running
                if (sortTask == null || sortTask.getStatus() == AsyncTask.Status.FINISHED) {
                    FileListFragment owner = holder.owner;
                    // The new task is stored on the fragment before start(), so a later tap finds
                    // it and starts no other while it is unfinished.
                    owner.sortTask = owner.new SortTask(newSort, null);
                    holder.owner.sortTask.start();
                }
            }
        };

        for (int i = 0; i < sortOrders.length; i++) {
            SortOption sortOrer = sortOrders[i];
            // Inflating with attachToRoot false gives the row the container's layout params before
            // addView attaches it. The tag carries the option for the shared click listener.
            View option_container = inflater.inflate(R.layout.view_sort_dialog_list_item, containerLayout, false);
            option_container.setTag(sortOrer);
            option_container.setOnClickListener(optionOnClickListener);

            ImageView icon = (ImageView) option_container.findViewById(R.id.iv_view_sort_dialog_list_item_icon);
            icon.setImageResource(sortOrer.getIconResId());
            TextView text = (TextView) option_container.findViewById(R.id.tv_view_sort_dialog_list_item);
            text.setText(sortOrer.getLabel());
            // Only the row equal to currentSort shows its check mark.
            if (currentSort == sortOrer) {
                View check = option_container.findViewById(R.id.iv_view_sort_dialog_list_item_check);
                check.setVisibility(View.VISIBLE);
            }
            containerLayout.addView(option_container);
        }
        dialog.setContentView(view);
        dialog.pendingState = 1;
        dialog.show();
    }

    /**
     * Callback interface for option selection.
     */
    public interface SortSelectionListener {
    }
}
