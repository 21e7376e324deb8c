/*
 * Upload task for the multimedia page. Before running it registers the fragment with its activity;
 * when done it unregisters it and shows a result dialog. That dialog has no title, a fixed
 * message, hidden error and guide lines, and a link line that opens the transfer list. Dismissing
 * the dialog runs ReloadListener, and the confirm button has no click handler of its own.
 */
package app.phonedata.restore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.R;

import app.contact.model.PositiveButtonListener;
import app.ui.dialog.CloudDialog;
import app.util3.TaskRegistry;

import java.util.List;

public class PhoneDataResultTask extends PhoneDataMultimediaFragment.UploadTask {
    public final PhoneDataMultimediaFragment fragment;

    public PhoneDataResultTask(PhoneDataMultimediaFragment phoneDataMultimediaFragment, List list){
        super(list);
        this.fragment = phoneDataMultimediaFragment;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        fragment.registerWithActivity(fragment);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // With the fragment's view gone, it returns at once, skipping the unregister step and the
        // dialog, before requireContext or inflation can run.
        if (fragment.viewDestroyed) {
            return;
        }

        fragment.unregisterFromActivity();
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);

        Context context = fragment.requireContext();
        String title = null;
        String message = fragment.getString(R.string.phonedata_backup_add_data_media_desc);
        String form = fragment.getString(R.string.common_open_transfer_list);
        ReloadListener reloadListener = new ReloadListener(this);
        ResultDialogClickListener linkClickListener = new ResultDialogClickListener(this);

        // custom layout
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_dialog_phone_data_result, null);
        TextView errorView = (TextView)dialogView.findViewById(R.id.tv_dialog_phone_data_result_error_message);
        TextView guideView = (TextView)dialogView.findViewById(R.id.tv_dialog_phone_data_result_guide);
        TextView linkView = (TextView)dialogView.findViewById(R.id.tv_dialog_phone_data_result_link);

        errorView.setVisibility(View.GONE);
        guideView.setVisibility(View.GONE);

        if (form != null) {
            linkView.setVisibility(View.VISIBLE);
            linkView.setText(form);

        } else {
            linkView.setVisibility(View.GONE);
        }

        CloudDialog.DialogBuilder dialogBuilder = new CloudDialog.DialogBuilder(context);
        dialogBuilder.setBodyMode(100);
        dialogBuilder.setTitleText(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.bodyLayout.addView(dialogView);
        dialogBuilder.cancelable = true;
        dialogBuilder.setPositiveButtonRes(R.string.common_confirm, null);
        dialogBuilder.dismissListener = reloadListener;
        CloudDialog dialog = dialogBuilder.build();

        // The link listener wraps the built dialog, so it can only be attached after build(); a
        // tap runs ResultDialogClickListener.
        linkView.setOnClickListener(new PositiveButtonListener(linkClickListener, dialog));

        // The dialog joins the fragment's task group before it is shown.
        group.addTask(dialog);

        dialog.showDialog();
    }
}
