/*
 * Makes a SnackBar appear. It adds the view to the bar's container, starts it one bar height below
 * its place and slides it up over 350 ms after a 300 ms delay, reporting the visible amount to the
 * translation listener as it moves. When the slide ends, it posts the bar's hideRunnable 3 seconds
 * later, and that runnable calls animateOut.
 */
package ui.snackbar;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

public class SnackBarShowTask implements Runnable {
    public final SnackBar snackBar;
    public final SnackBar.OnTranslationListener translationListener;

    public SnackBarShowTask(SnackBar snackBar, SnackBar.OnTranslationListener listener) {
        this.snackBar = snackBar;
        this.translationListener = listener;
    }

    @Override
    public void run() {
        // 일정시간 후에 사라지도록 한다.
        this.snackBar.hideRunnable = new Runnable() {
            @Override
            public void run() {
                SnackBarShowTask.this.snackBar.animateOut(SnackBarShowTask.this.translationListener);
            }
        };

        // 스낵바가 만들어지면서 나타남.
        this.snackBar.container.addView(this.snackBar.view);

        // Starting at a translation equal to the height puts the bar below its final place, so the
        // slide to 0 moves it up into view.
        this.snackBar.view.setTranslationY((float) this.snackBar.height);

        ViewCompat.animate(this.snackBar.view).cancel();

        ViewPropertyAnimatorCompat q = ViewCompat.animate(this.snackBar.view);
        q.translationY(0.0F);
        q.setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(View view) {
                if (SnackBarShowTask.this.translationListener != null) {
                    int translation = Math.max((int) (SnackBarShowTask.this.snackBar.height - view.getTranslationY() - SnackBar.SNACK_BAR_MARGIN), 0);
                    SnackBarShowTask.this.translationListener.onTranslate(translation);
                }
            }
        });

        q.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationEnd(View view) {
                // The hide is posted only after the slide-in completes; a cancelled slide-in never
                // schedules it.
                CloudApplication.getInstance().getHandler().postDelayed(SnackBarShowTask.this.snackBar.hideRunnable, 3000L);
            }

            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationCancel(View view) {

            }
        });


        q.setInterpolator(SnackBar.INTERPOLATOR);
        q.setDuration(350L);

        q.setStartDelay(300L);
        q.start();
    }
}
