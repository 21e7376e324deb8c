/*
 * Handles the two buttons of the animated-story video picker. Mode 1 takes the first selected
 * video from the picker fragment's browser view and rejects it with a toast if it is too short.
 * Otherwise it gives the video to the presenter's checkGifFile when a local copy exists on disk,
 * or starts a background download. Mode 0 only sends a back press to the host activity.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;

import app.toast.CloudToast;
import app.picker.PickerFlag;
import app.ui.network.AsyncDownloadAction;
import app.ui.network.MediaDownloadPresenter;
import album.folder.picker.ServerVideoFragment;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class AnimateStoryPickerClickListener implements View.OnClickListener {
    public final Object host;
    public final int mode;

    public AnimateStoryPickerClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 falls out of the switch to the back press below. Any mode other than 0 or 1
        // throws a NullPointerException.
        switch (this.mode) {
            default: {
                throw null;
            }
            case 1: {
                ServerVideoFragment fragment = ((AnimateStoryVideoPickerActivity)this.host).fragment;
                if (fragment == null) {
                    // An unset fragment raises Kotlin's UninitializedPropertyAccessException,
                    // naming the property "fragment".
                    Intrinsics.throwUninitializedPropertyAccessException("fragment");
                    throw null;
                }
                TorvoTroView torvoTroView = fragment.browserView;
                Intrinsics.checkExpressionValueIsNotNull(torvoTroView, "torvoTroView");
                ArrayList<MediaData> selectedMediaList = torvoTroView.getSelectedMediaList();
                MediaDownloadPresenter presenter;
                // If nothing is selected, or the fragment has no presenter, the click does
                // nothing.
                if (!selectedMediaList.isEmpty() && (presenter = fragment.getPresenter()) != null) {
                    // Only the first selected item is used, and any further selections are
                    // ignored.
                    Object first = selectedMediaList.get(0);
                    Intrinsics.checkExpressionValueIsNotNull(first, "it[0]");
                    MediaData mediaData = (MediaData)first;
                    // The check is strict, so a duration of 999 is rejected and a duration of 1000
                    // is accepted.
                    if (mediaData.getDuration() < 1000) {
                        // The toast is shown only while the presenter's view reference still holds
                        // a view. Either way, a short clip ends the click without a download.
                        PickerFlag pickerFlag = presenter.getViewRef().get();
                        if (pickerFlag != null) {
                            ServerVideoFragment pickerView = (ServerVideoFragment)pickerFlag;
                            CloudToast.showResource(R.string.story_unsupport_duration_desc, Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    // The local copy is checked on disk, so a deleted copy counts as none.
                    if (mediaData.hasLocalFile() && mediaData.getLocalFile().exists()) {
                        File localFile = mediaData.getLocalFile();
                        Intrinsics.checkExpressionValueIsNotNull(localFile, "mediaData.localFile");
                        presenter.checkGifFile(mediaData, localFile);
                        return;
                    }
                    // With no usable local file, Anko's doAsync runs an AsyncDownloadAction for
                    // this presenter and item off the calling thread, with null passed as its
                    // second argument.
                    org.jetbrains.anko.AnkoAsyncKt.doAsync(presenter, null, new AsyncDownloadAction(presenter, mediaData));
                    return;
                }
                return;
            }
            case 0: 
        }
        ((AnimateStoryVideoPickerActivity)this.host).onBackPressed();
    }
}
