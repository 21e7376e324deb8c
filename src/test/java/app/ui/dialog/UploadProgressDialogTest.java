package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The upload progress dialog: it stays up until its cancel button stops the upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadProgressDialogTest {

    @Test
    public void onlyTheCancelButtonClosesItAndStopsTheUpload() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AtomicInteger cancelled = new AtomicInteger();
        UploadProgressDialog dialog = new UploadProgressDialog(screen.get(), cancelled::incrementAndGet);
        dialog.show();

        TextView message = dialog.findViewById(R.id.tv_view_progress_message_dialog_title);
        assertEquals(screen.get().getString(R.string.common_upload_progress), message.getText().toString());
        assertEquals(View.VISIBLE, dialog.confirmButton.getVisibility());
        assertEquals(screen.get().getString(R.string.common_cancel), dialog.confirmButton.getText().toString());

        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(0, cancelled.get());

        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancelled.get());
        screen.pause().stop().destroy();
    }
}
