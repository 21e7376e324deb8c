/*
 * Opens a floating menu from the club screen's add button with two entries: one starts the file
 * picker, the other starts the gallery picker once storage permission is present or granted. The
 * button tap and each menu item tap are logged under the screen name. When the menu is dismissed
 * the floating button's slide is stopped; a long press end does nothing.
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubMainActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.permission2.PermissionManager;
import app.content.model.ActivityTransition;
import app.base.activity.BaseActivity;
import app.pager.FloatingActionButton;
import app.ui.dialog.FloatingMenuDialog;
import app.toast.CloudToast;

/**
 * 파일 추가 버튼 이벤트를 핸들링 하는 리스너.
 */
public class ClubPlusMenuListener implements FloatingActionButton.FloatingActionButtonListener {

	public final ClubMainActivity activity;
	
	public ClubPlusMenuListener(ClubMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onFabClick(FloatingActionButton button) {
		// Log 수집
		((StatManager) CloudApplication.getInstance().getNetworkService()).log(this.activity.getScreenName(), "plusbt.ltmain", "tap");
		FloatingMenuDialog dialog = new FloatingMenuDialog(this.activity, 0, R.style.FloatingButtonMenuDialogStyle_Club);
		dialog.addMenuItem(FloatingMenuDialog.MenuItemType.FOLDER, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Log 수집
				((StatManager) CloudApplication.getInstance().getNetworkService()).log(activity.getScreenName(), "plusbt.new", "tap");
				// The folder entry opens the file picker with a right-in transition.
				FilePickerActivity.startPicker(activity, false, ActivityTransition.RIGHT_IN_OUT, 3);
			}
		});
		dialog.addMenuItem(FloatingMenuDialog.MenuItemType.GALLERY, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Log 수집
				((StatManager) CloudApplication.getInstance().getNetworkService()).log(activity.getScreenName(), "plusbt.photo", "tap");
				// 권한 체크하게 한다.
				if(!PermissionManager.hasPermissions(PermissionManager.storagePermissions)){
					// 권한 부여 되지 않은 경우
					activity.requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
						
						// The gallery picker opens only after the storage permission is granted,
						// with the same arguments as the already-granted path.
						@Override
						public void onGranted() {
							GalleryPickerActivity.startGalleryPicker(activity, 5, 4, true, R.string.phonedata_import, false, 
									R.string.gallery_none_media_fennedex_desc, 0);
						}
						
						// A refusal only shows a toast; the menu item does nothing else.
						@Override
						public void onDenied() {
							// 거절된 메세지 토스트를 띄워줌.
							CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
						}
					});
				}else{
					// 이미 권한을 체크해서 권한이 있는 경우
					GalleryPickerActivity.startGalleryPicker(activity, 5, 4, true, R.string.phonedata_import, false, 
							 R.string.gallery_none_media_fennedex_desc, 0);
				}
			}
		});
		// A final local copy of the activity is kept for the dismiss listener, which reads the
		// floating button from it.
		final ClubMainActivity finalActivity = this.activity;
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stopping the slide here runs on any dismissal of the menu, not only after a
				// pick.
				finalActivity.floatingButton.stopSlide();
			}
		});
		// Both listeners are set before show(), so they are in place for the first show and
		// dismiss.
		dialog.show();
	}

	@Override
	public void onLongPressEnd() {
	}

}
