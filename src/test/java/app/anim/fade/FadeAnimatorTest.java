package app.anim.fade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The action bar's fade in and out. */
@RunWith(RobolectricTestRunner.class)
public class FadeAnimatorTest {

    @Test
    public void fadesToTargetInTimeProportionalToTheRemainingAlpha() {
        View view = new View(RuntimeEnvironment.getApplication());
        FadeAnimator fade = new FadeAnimator(view, false);
        assertEquals(0f, view.getAlpha(), 0f);

        fade.fadeTo(true);
        assertEquals(250, fade.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, view.getAlpha(), 1e-3f);
        assertFalse(fade.isRunning());

        fade.fadeTo(true);                 // already shown: nothing starts
        assertFalse(fade.isRunning());

        view.setAlpha(0.4f);
        fade.fadeTo(false);
        assertEquals(100, fade.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(0f, view.getAlpha(), 1e-3f);

        // Reversing midway starts from the current alpha.
        view.setAlpha(0f);
        fade.fadeTo(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float partway = view.getAlpha();
        fade.fadeTo(false);
        assertEquals((long) (250 * partway), fade.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, view.getAlpha(), 1e-3f);
    }
}
