/*
 * Shows a dimmed dialog whose content can slide up once it is first laid out. setContentView
 * stores the view and registers a one-shot layout listener that calls animateIn with pendingState.
 * pendingState must therefore be 1 before the first layout for the slide to run. With the default
 * of -1, the content appears without animation.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.skt.prod.cloud.R;

import app.util.CloudUtils;
import app.util3.CancelableDialog;
import app.common.CollectionUtil;

public class BottomDimDialog extends CancelableDialog {

	public View contentView;
	public int pendingState = -1;

	public BottomDimDialog(Context context) {
		super(context, R.style.ProgressDialogDim);

		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();

		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		// A dim amount of 0.4 darkens whatever lies behind this full-screen window.
		win.setDimAmount(0.4f);
	}

	public final void animateIn(int state) {

		// Any state other than 1 does nothing, and contentView must already be set.
		if (state == 1) {

			View content = contentView;
			// The content starts half a screen below its place, for example 960 px on a 1920 px
			// screen, then eases to 0 over 300 ms.
			content.setTranslationY(CloudUtils.getScreenHeight(getContext()) / 2);

			ViewPropertyAnimatorCompat animation = ViewCompat.animate(content);
			animation.translationY(0);

			animation.setDuration(300L);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setListener(new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationStart(View view) {
				}

				@Override
				public void onAnimationEnd(View view) {

				}

				@Override
				public void onAnimationCancel(View view) {

				}
			});
			animation.start();
		}
	}

	@Override
	public void setContentView(View view) {
		this.contentView = view;
		this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// This runs once after the first layout, then removes itself so later
						// relayouts do not replay the slide.
						animateIn(pendingState);
						CollectionUtil.removeGlobalLayoutListener(contentView,
								this);
					}
				}
		);

		// The width is the screen width in pixels, and the height wraps the content.
		super.setContentView(view, new ViewGroup.LayoutParams(CloudUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
