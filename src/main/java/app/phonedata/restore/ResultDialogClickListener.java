/*
 * Click handler for the result dialog's link: it launches the transfer content activity on tab 0
 * from the fragment's activity, then reloads the multimedia list.
 */
package app.phonedata.restore;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.transfer.TransferContentActivity;

public class ResultDialogClickListener implements DialogInterface.OnClickListener {
    public final PhoneDataResultTask task;

    public ResultDialogClickListener(PhoneDataResultTask task){
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TransferContentActivity.launchWithTab(
                task.fragment.getActivity(),
                0,
                true);

        PhoneDataMultimediaFragment.reloadList(task.fragment);
    }
}
