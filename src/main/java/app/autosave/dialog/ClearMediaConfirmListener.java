/*
 * Answers a permission request for deleting media. On grant it builds a yes/no dialog whose
 * question shows the number of files and their combined size, and a yes click calls the owner's
 * deleteFiles on the same list. On denial it shows a short toast instead.
 */
package app.autosave.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.base.activity.BaseActivity;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import java.util.ArrayList;

/**
 * <pre>
 * app.autosave.dialog
 * ClearMediaConfirmListener.java
 * </pre>
 *
 * Description : 권한 요청 결과에 따라 미디어 삭제 확인 Dialog 를 띄우거나 안내 메시지를 보여준다.
 */
public class ClearMediaConfirmListener implements BaseActivity.PermissionCallback {
	public final ImageVideoDeleteFragment.CheckDeletableMediaTask fragment;
	public final ArrayList files;

	public ClearMediaConfirmListener(ImageVideoDeleteFragment.CheckDeletableMediaTask fragment, ArrayList files) {
		this.fragment = fragment;
		this.files = files;
	}

	/**
	 * 확인 Dialog를 노출합니다.
	 */
	@Override
	public void onGranted() {
		TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.fragment.owner);
		Context context = this.fragment.owner.getContext();

		// The first placeholder gets the list size and the second gets fragment.totalSize
		// formatted by Utilities.formatFileSize. For example, 3 files fill the count with 3.
		final String messageText = String.format(this.fragment.owner.getString(R.string.setting_clear_media_question_and), files.size(), Utilities.formatFileSize(fragment.totalSize));
		final String descText = this.fragment.owner.getString(R.string.setting_clear_media_desc_and);
		final String leftText = this.fragment.owner.getString(R.string.common_yes);
		final String rightText = this.fragment.owner.getString(R.string.common_no);
		// Only the listener passed here acts, and it runs deleteFiles; the trailing arguments are
		// null.
		CancelableDialog dialog = CloudDialog.buildTwoChoiceDialog(context, messageText, descText, leftText, rightText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is the one captured at construction, so any change to its contents
				// before the click is what gets deleted.
				fragment.owner.deleteFiles(files);
			}
		}, null, null);
		// The dialog joins the owner's task group before it is shown on the next line.
		group.addTask(dialog);
		dialog.showDialog();
	}

	@Override
	public void onDenied() {
		CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
	}
}
