/*
 * Sets up the auto-upload tab of the transfer screen. It supplies the AUTO_UPLOAD task kind, a
 * stat name, an empty-state header, an error footer, and a bottom menu with three actions: delete
 * completed transfers, open settings, and open the excluded-items screen. updateBottomMenu enables
 * the delete action from the count of SUCCESS tasks. It also starts a background refresh that
 * enables the excluded-items action when image or video auto save is on. Only one refresh runs at
 * a time: refreshTask is non-null while it runs, and requests made during a run set
 * pendingRefresh, which finishRefresh turns into exactly one more run.
 */
package app.transfer.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.transfer.excluded.TransferExcludedActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.fileoption.PopupMenuView;
import app.story.download.CloudTransferManager;
import app.story.download.TransferStatus;
import e.a.a.b.a.support.DebouncedClickListener;
import e.a.a.b.a.support.ExecutableTask;
import app.transfer.task.TransferTask;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.EnumSet;

/**
 * Auto upload tab of the transfer screen.
 */
public class AutoUploadTabFragment extends TransferFragment {

    /**
     * The running AutoUploadRefreshTask, or null when none is running; the task itself clears it
     * in both onPostExecute and onCancelled.
     */
    public ExecutableTask refreshTask;
    /** When true, there were attempts for updating the view while the task was running.
     *  You have to restart the task once you finish the current run*/
    public boolean pendingRefresh;

    @Override
    public TransferTask.Kind getTransferScope() {
        // The delete action passes this kind to removeCompleted, so only this tab's completed
        // tasks are removed.
        return TransferTask.Kind.AUTO_UPLOAD;
    }

    @Override
    public String getStatName() {
        // Used as the category of every logEvent call made from the bottom menu.
        return "transfer.upload.auto";
    }

    @Override
    public void onHeaderInflated(View headerView) {
        // Bottom padding of bottomOptionHeight, a base-class value, is reserved in the header as
        // in the footer below.
        headerView.setPadding(0, 0, 0, bottomOptionHeight);

        ImageView emptyIcon = headerView.findViewById(R.id.iv_file_empty_icon);
        emptyIcon.setImageResource(R.drawable.empty_up);

        TextView desc = headerView.findViewById(R.id.tv_view_file_empty_title);
        desc.setText(R.string.transfer_upload_history_none_desc);
    }

    @Override
    public void onFooterInflated(View footerView) {
        footerView.setPadding(0, 0, 0, bottomOptionHeight);

        View refreshBtn = footerView.findViewById(R.id.tv_view_transfercontent_upload_error_refresh);
        refreshBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            }
        });

    }

    @Override
    public PopupMenuView createBottomMenu() {

        // Inflated with no parent because the view is attached later as the popup's custom view.
        this.bottomMenuView = LayoutInflater.from(requireContext())
                .inflate(R.layout.view_transfer_content_auto_upload_bottom_menu, null);

        TextView textView = (TextView) bottomMenuView.findViewById(R.id.setting_auto_save_excluded_items);

        // Breaks the label at its last space when it does not fit the menu width
        Paint paint = textView.getPaint();
        String text = getString(R.string.transfer_exception_list);
        float textWidth = paint.measureText(text);
        float menuWidth = getResources().getDimension(R.dimen.transfer_content_bottom_textview_width);
        // Example: a label 120px wide in a 100px menu with its last space at index 8 is split into
        // the text before index 8, a line break, and the text after it.
        int idx = text.lastIndexOf(" ");

        // A label with no space (idx -1) or only a leading space (idx 0) is left unchanged even
        // when too wide; when nothing is split, setText is not called.
        if (textWidth > menuWidth && idx > 0 && idx <= text.length()) {
            String text1 = text.substring(0, idx);
            String text2 = text.substring(idx + 1);
            text = text1 + "\n" + text2;
            textView.setText(text);
        }

        bottomMenuView.findViewById(R.id.remove_complete_transfers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive after the view is destroyed are ignored before anything is
                // logged.
                if (viewDestroyed) {
                    return;
                }
                ((StatManager) CloudApplication.getInstance().getNetworkService())
                        .logEvent(getStatName(), "delete", "tap");

                // Removes this tab's completed tasks off the main thread; an interruption simply
                // ends the removal, and onPostExecute then calls unregisterFromActivity.
                CancelableTask<Void, Void, Void> deleteTask =
                        new CancelableTask<Void, Void, Void>() {
                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            public Void doInBackground(Void... voids) {
                                try {
                                    CloudTransferManager.Holder.instance.removeCompleted(getTransferScope());
                                } catch (InterruptedException ignore) {
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                unregisterFromActivity();
                            }
                        };
                // Same sequence as the other tasks on this screen: stopAndReturn, then
                // registration in the TaskRegistry group keyed by this fragment.
                deleteTask.stopAndReturn();
                TaskRegistry.getOrCreateGroup(AutoUploadTabFragment.this).addTask(deleteTask);
            }
        });

        bottomMenuView.findViewById(R.id.setting_auto_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewDestroyed) {
                    return;
                }
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "setting", "tap");
                SettingActivity.launchGoodbyeDialog(getActivity());
            }
        });

        bottomMenuView.findViewById(R.id.setting_auto_save_excluded_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewDestroyed) {
                    return;
                }
                // Request code 101 is the one onActivityResult checks.
                TransferExcludedActivity.startForResult(AutoUploadTabFragment.this, 101);
            }
        });

        PopupMenuView.Builder builder = new PopupMenuView.Builder(requireContext(),
                3, 0, false);
        builder.options.customView = bottomMenuView;
        // The inflated layout becomes the popup's custom view, and the popup is returned to the
        // caller.
        PopupMenuView bottomMenu = builder.create(null);

        return bottomMenu;
    }

    @Override
    public int getFooterLayoutRes() {
        return R.layout.view_transfercontent_upload_error;
    }

    @Override
    public void updateBottomMenu() {
        // Delete stays disabled until at least one task is counted in the SUCCESS state.
        bottomMenuView.findViewById(R.id.remove_complete_transfers).setEnabled(
                countStates(EnumSet.of(TransferStatus.SUCCESS)) > 0);

        // The boolean records only that a rerun is needed, so several calls during one run still
        // cause just one more run.
        if (refreshTask != null) {
            pendingRefresh = true; // picked up when the running task finishes
        } else {
            refreshTask = new AutoUploadRefreshTask(this);
            refreshTask.executeDefault();
        }
    }

    /**
     * Starts a new refresh task.
     */
    public final void restartRefreshTask() {
        // Does not check refreshTask; finishRefresh calls it only after the finished task has
        // already cleared that field.
        refreshTask = new AutoUploadRefreshTask(this);
        refreshTask.executeDefault();
    }

    /**
     * Reads the auto-save preferences off the main thread and applies them to the fragment it is
     * given, which is the same fragment that created it.
     */
    public class AutoUploadRefreshTask extends ExecutableTask<Void, Void, Void> {

        public boolean excludedEnabled;
        public final AutoUploadTabFragment fragment;

        public AutoUploadRefreshTask(AutoUploadTabFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Void doInBackground(Void... params) {
            // True when either image or video auto save is enabled; the value is read in
            // onPostExecute on the main thread.
            excludedEnabled = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isImageAutoSaveEnabled()
                    || ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isVideoAutoSaveEnabled();
            return null;
        }

        @Override
        public void onPostExecute(Void ignoredResult) {
            // Cleared before the destroyed check, so a later updateBottomMenu can always start a
            // fresh task.
            fragment.refreshTask = null;
            if (fragment.viewDestroyed) {
                return;
            }

            // The excluded-items action only makes sense while some auto save is on, so it follows
            // excludedEnabled.
            fragment.bottomMenuView.findViewById(R.id.setting_auto_save_excluded_items).setEnabled(excludedEnabled);
            finishRefresh();
        }

        @Override
        public void onCancelled() {
            // A cancelled run still frees the slot and honours a pending request, just as a
            // finished one does.
            fragment.refreshTask = null;
            finishRefresh();
        }

        public final void finishRefresh() {
            // Without this check a pending request would restart a task for a view that no longer
            // exists.
            if (fragment.viewDestroyed) { // Because the fragment may be destroyed during the task
                return;
            }
            if (fragment.pendingRefresh) {
                // restartRefreshTask sets refreshTask first; the flag is cleared afterwards so
                // requests that arrive during the new run are kept.
                fragment.restartRefreshTask();
                fragment.pendingRefresh = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result from the excluded-items screen (request 101) with result code 1 switches
        // the host activity to tab 0, and only when that activity is a TransferContentActivity.
        if (requestCode == 101 && resultCode == 1) {
            FragmentActivity act = getActivity();
            if (act instanceof TransferContentActivity) {
                ((TransferContentActivity) act).selectTab(0);
            }
        }
    }
}
