/*
 * Routes the toolbar buttons of the photo editor to its host EditPhotoActivity, choosing the
 * action by the mode set at construction. Three buttons first log a "tap" event under the
 * activity's screen name. Mode 5 resets the edit: it clears the angle, the crop and the ratio
 * state, then refreshes the buttons.
 */
package unnamed;

import android.view.View;

import com.skt.prod.cloud.activities.crop.CropImageView;
import com.skt.prod.cloud.activities.crop.EditPhotoActivity;
import com.skt.prod.cloud.activities.view.AngleSelector;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.crop.switchmaps.CropView;
import app.stat.api.StatApi;

import kotlin.jvm.internal.Intrinsics;

public final class EditPhotoClickListener implements View.OnClickListener {
    public final Object host;
    public final int mode;

    public EditPhotoClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 opens the ratio menu, 1 goes back, 2 saves, 3 opens the rotate/crop tool, 4 opens
        // the filter tool and 5 resets. Any other mode throws a NullPointerException.
        switch (this.mode) {
            default: {
                throw null;
            }
            case 5: {
                EditPhotoActivity activity = (EditPhotoActivity)this.host;
                AngleSelector angleSelector = activity.angleSelector;
                if (angleSelector == null) {
                    // A null angle selector raises Kotlin's UninitializedPropertyAccessException
                    // under the name "mAngleSelector".
                    Intrinsics.throwUninitializedPropertyAccessException("mAngleSelector");
                    throw null;
                }
                angleSelector.setAngle(0.0f);
                CropImageView photoImageView = activity.photoImageView;
                if (photoImageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mPhotoImageView");
                    throw null;
                }
                photoImageView.resetCropView();
                activity.selectedRatio = 42;
                // photoImageView is read again from the activity before the ratio type is set. If
                // the field is null at that point, the code throws instead of using the earlier
                // reference.
                photoImageView = activity.photoImageView;
                if (photoImageView != null) {
                    photoImageView.setCropRatioType(CropView.CropRatioType.NONE);
                    // edited is cleared before updateButtons, so the refresh sees the unedited
                    // state that the reset just made.
                    activity.edited = false;
                    activity.updateButtons();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mPhotoImageView");
                throw null;
            }
            case 4: {
                StatApi statApi = CloudApplication.getInstance().getStatApi();
                // The screen name is read from the activity on each tap and used as the event
                // category.
                String statName = ((EditPhotoActivity)this.host).getScreenName();
                ((StatManager)statApi).logEvent(statName, "filter", "tap");
                ((EditPhotoActivity)this.host).showFilter(EditPhotoActivity.EditTool.FILTER);
                return;
            }
            case 3: {
                StatApi statApi = CloudApplication.getInstance().getStatApi();
                String statName = ((EditPhotoActivity)this.host).getScreenName();
                ((StatManager)statApi).logEvent(statName, "rotate", "tap");
                ((EditPhotoActivity)this.host).showFilter(EditPhotoActivity.EditTool.ROTATE_CROP);
                return;
            }
            case 2: {
                ((EditPhotoActivity)this.host).save();
                return;
            }
            case 1: {
                ((EditPhotoActivity)this.host).onBackPressed();
                return;
            }
            // Mode 0 opens the ratio menu first and logs afterwards. Modes 3 and 4 log before they
            // open their tool.
            case 0: 
        }
        ((EditPhotoActivity)this.host).showRatioMenu();
        StatApi statApi = CloudApplication.getInstance().getStatApi();
        String statName = ((EditPhotoActivity)this.host).getScreenName();
        ((StatManager)statApi).logEvent(statName, "ratio", "tap");
    }
}
