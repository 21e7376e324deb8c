package com.skt.prod.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.skt.prod.cloud.activities.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command of README (not a test: surefire runs it only when named with -Dtest=StartLauncher).
 * Robolectric plays the host: it creates CloudApplication from the manifest, launches the launcher activity
 * as the home screen would, lets its posted hand-over run, follows each activity it starts, and prints the
 * activity on the screen and saves a picture of it to target/start-screen.png. With -Dsignin=LOGIN it
 * starts the replacement servers (stubs/server) in this process and signs in through AuthActivity as
 * that new user first (SignIn), then shows the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("signin");
        if (login != null) {
            // Signed in as a new user of the replacement servers, run in this process.
            show(SignIn.asNewUser(login));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // As the system does, an activity that finishes in onCreate is not started or resumed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            activity = controller.get();
        }
        show(activity);
    }

    private static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("on the screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-screen.png");
    }
}
