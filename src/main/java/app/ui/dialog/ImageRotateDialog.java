/*
 * Shows a progress dialog whose only content is a spinning ImageRotateView. The constructor sets
 * dimming, cancel behaviour and content, and gives the spinner an oval shadow outline when the
 * background is not dimmed. Rotation starts when the window is attached and stops when it is
 * detached, so the spinner turns only while on screen. Callers can also register objects in
 * attachedObjects through attach.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;

import app.common.android.res.DimenResources;
import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.util.Utilities;
import app.util3.CancelableDialog;

import java.util.HashSet;
import java.util.Set;

public class ImageRotateDialog extends CancelableDialog {
    public ImageRotateView imageRotateView;
    public Set<Object> attachedObjects;

    public ImageRotateDialog(Object attached, Context context, boolean showDim, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener,
                             ImageRotateView.OnAnimationRepeatListener animationRepeatListener) {
        super(context, R.style.ProgressDialog);

        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (showDim) {
            window.setDimAmount(0.5f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCancelable(cancelable);
        // Touches outside never close the dialog, even when it is cancelable; only back press can
        // cancel it then.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);

        setContentView(R.layout.view_progress_dialog);
        imageRotateView = findViewById(R.id.irv_view_progress_dialog);

        // Without dimming the spinner sits directly on the content, so it gets a circular outline
        // sized from progress_circle_size with shadow_elevation as its elevation.
        if (!showDim) {
            int size = DimenResources.getDimensionPixels(R.dimen.progress_circle_size);
            int elevation = ((BaseCloudApplication) AppContext.INSTANCE).getResources().getDimensionPixelSize(R.dimen.shadow_elevation);
            Utilities.setOvalOutline(imageRotateView, size, size, elevation);
        }

        if (animationRepeatListener != null) {
            imageRotateView.setOnAnimationRepeatListener(animationRepeatListener);
        }
        // The set is created before the first attach call, and as a HashSet it holds each object
        // only once.
        attachedObjects = new HashSet<>();
        if (attached != null) {
            attach(attached);
        }
    }

    public void attach(Object attached) {
        attachedObjects.add(attached);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        imageRotateView.startRotation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageRotateView.stopRotation();
    }
}
