package app.album.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.story.StoryHost;
import app.story.feed.StoryFeedFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.story.album.AlbumActivity;
import com.skt.prod.cloud.activities.story.album.AlbumStoryTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An album made of two cloud photos, opened from its card, shows them as photos (their pictures, no video play time). */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.album.holder")
public class AlbumPhotosTest {

    @Test
    public void albumPhotosShowAsPhotos() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("album-photos");
        List<com.skt.prod.cloud.model.MediaData> photos = StoryHost.cloudPhotos("album-photos", "sea.jpg", "hill.jpg");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        AlbumStoryTest.make(feed, new ArrayList<>(photos));

        // the album's card opens it: both cells show, neither with a video's play time
        StoryFeedFragment listed = StoryHost.storyTab(home, 1);
        AlbumStoryTest.card(listed).getThumbnail().performClick();
        AlbumActivity opened = Robolectric.buildActivity(AlbumActivity.class, SignIn.started(AlbumActivity.class)).setup().visible().get();
        List<View> times = SignIn.await(() -> {
            List<View> found = new ArrayList<>();
            playTimes(opened.getWindow().getDecorView(), found);
            return found.size() == 2 ? found : null;
        });
        for (View time : times) {
            assertEquals(View.GONE, time.getVisibility());
            // and each cell shows its photo, decoded for the cell's size
            ImageView image = ((View) time.getParent()).findViewById(R.id.image);
            SignIn.await(() -> image.getDrawable() != null ? true : null);
        }
    }

    private static void playTimes(View view, List<View> found) {
        if (view.getId() == R.id.play_time) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playTimes(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
