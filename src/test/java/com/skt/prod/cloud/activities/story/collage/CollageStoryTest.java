package com.skt.prod.cloud.activities.story.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.main.ListScreens;
import app.story.HostGPUImage;
import app.story.StoryHost;
import app.story.feed.StoryFeedFragment;
import app.story.feed.viewholder.CollageHolder;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.story.CollageDesc;
import com.skt.prod.cloud.model.story.CollageProperty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CollageCards;
import server.State;

/** A collage of four chosen cloud photos: the story tab's "+" → Collage, the picker, the collage editor, Create; the feed lists it, its cells in the order chosen, its card whole on the screen. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.story.collage", shadows = HostGPUImage.class)
public class CollageStoryTest {

    @Test
    public void collageOfChosenPhotosIsPostedAndListed() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-collage");
        ArrayList<MediaData> shot = StoryHost.cloudPhotos("story-collage", "sea.jpg", "hill.jpg", "lake.jpg", "wood.jpg");
        // chosen in an order that is not the shot order either way
        List<MediaData> photos = new ArrayList<>(List.of(shot.get(2), shot.get(0), shot.get(3), shot.get(1)));
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);

        // the tab's "+" → Collage: the picker, where the four photos are chosen
        ListScreens.tapPlus(feed.getFabBinder().presenter, feed.getString(R.string.story_collage));
        CollagePickerActivity picker = Robolectric.buildActivity(CollagePickerActivity.class,
                SignIn.started(CollagePickerActivity.class)).setup().get();
        picker.returnSelectedMediaList(new ArrayList<>(photos));

        // the editor loads the photos, then Create posts the collage
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().visible().get();
        View create = StoryHost.withText(editor.getWindow().getDecorView(), editor.getString(R.string.common_create));
        SignIn.await(() -> create.isEnabled() ? true : null);
        create.performClick();
        SignIn.await(() -> editor.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // the feed lists the collage of those photos, in the order chosen
        StoryFeedFragment listed = StoryHost.storyTab(home, 1);
        CollageProperty collage = (CollageProperty) StoryHost.cards(listed.getRows()).get(0);
        ArrayList<Long> ids = new ArrayList<>();
        for (CollageDesc desc : collage.getCollageList()) {
            ids.add(desc.getFileId());
        }
        List<Long> chosen = new ArrayList<>();
        for (MediaData photo : photos) {
            chosen.add(photo.getServerFileId());
        }
        assertEquals(chosen, ids);

        // its card gives the collage its whole height: both its rows show, none cut off at the card's end
        CollageHolder card = StoryHost.holder(listed, CollageHolder.class);
        View shown = card.getCollageView();
        SignIn.await(() -> card.getCollageView().getLoadedImageCount() == 4 ? true : null);
        int height = shown.getHeight();
        shown.measure(View.MeasureSpec.makeMeasureSpec(shown.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(height > 0 && height == shown.getMeasuredHeight() && shown.getBottom() <= card.itemView.getHeight());
    }

    /** The editor shows the collage square, its frame strip and its worded Frame and Filter tabs under it; a tapped frame and filter make the new collage, and in ⋮ → Edit change it again, with "Complete" on. */
    @Test
    @Config(instrumentedPackages = "app.collage.holder")   // a sandbox of its own (see above)
    public void framesAndFiltersAreChosenInANewCollageAndInItsEdit() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("collage-frames");
        ArrayList<MediaData> photos = StoryHost.cloudPhotos("collage-frames", "sea.jpg", "hill.jpg");
        CollageActivity editor = editor(home, photos);
        View create = StoryHost.withText(editor.getWindow().getDecorView(), editor.getString(R.string.common_create));
        View collage = editor.findViewById(R.id.collage_view);
        assertTrue(collage.getWidth() > 0 && collage.getWidth() == collage.getHeight());
        assertEquals(editor.getString(R.string.story_collage_frame), ((TextView) editor.findViewById(R.id.tv_frame)).getText().toString());
        assertEquals(editor.getString(R.string.d1_filter), ((TextView) editor.findViewById(R.id.tv_filter)).getText().toString());
        pick(editor, 1, 1);
        AppLockSettingTest.tap(create);
        SignIn.await(() -> editor.isFinishing() ? true : null);
        StoryFeedFragment listed = StoryHost.storyTab(home, 1);
        CollageProperty made = (CollageProperty) StoryHost.cards(listed.getRows()).get(0);
        assertEquals(22, made.getFrameType());
        assertEquals(1, made.getFilterType());

        // ⋮ → Edit: another frame and filter
        CollageActivity edit = edit(listed, 2);
        View complete = StoryHost.withText(edit.getWindow().getDecorView(), edit.getString(R.string.common_complete));
        assertFalse(complete.isEnabled());
        pick(edit, 2, 2);
        ListScreens.until(complete::isEnabled);
        AppLockSettingTest.tap(complete);
        ListScreens.until(() -> {
            CollageProperty edited = (CollageProperty) StoryHost.cards(listed.getRows()).get(0);
            return edited.getFrameType() == 23 && edited.getFilterType() == 2;
        });
    }

    /** ⋮ → Edit of a collage of four: another frame alone turns "Complete" on, and the replacement holds the collage in it. */
    @Test
    @Config(instrumentedPackages = "app.collage.picker")   // a sandbox of its own (see above)
    public void anotherFrameAloneIsAnEditThatCompletes() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("collage-reframe");
        CollageActivity editor = editor(home, StoryHost.cloudPhotos("collage-reframe", "sea.jpg", "hill.jpg", "lake.jpg", "wood.jpg"));
        AppLockSettingTest.tap(StoryHost.withText(editor.getWindow().getDecorView(), editor.getString(R.string.common_create)));
        SignIn.await(() -> editor.isFinishing() ? true : null);
        StoryFeedFragment listed = StoryHost.storyTab(home, 1);
        CollageProperty made = (CollageProperty) StoryHost.cards(listed.getRows()).get(0);
        State state = SignIn.server().state;
        assertEquals(41, CollageCards.stored(state, made.getCardId(), "FRAME_TYPE"));

        CollageActivity edit = edit(listed, 4);
        View complete = StoryHost.withText(edit.getWindow().getDecorView(), edit.getString(R.string.common_complete));
        assertFalse(complete.isEnabled());
        RecyclerView strip = edit.findViewById(R.id.recycler_view);
        strip.scrollToPosition(1);
        ListScreens.until(() -> strip.findViewHolderForAdapterPosition(1) != null);
        AppLockSettingTest.tap(strip.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(complete.isEnabled());
        AppLockSettingTest.tap(complete);
        ListScreens.until(() -> CollageCards.stored(state, made.getCardId(), "FRAME_TYPE") == 42);
        assertEquals(made.getFilterType(), CollageCards.stored(state, made.getCardId(), "FILTER_TYPE"));
    }

    /** Held sideways (640 × 360), the editor leaves room for its frame strip and its Frame and Filter tabs, whose frame and filter then make the collage. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land", instrumentedPackages = "app.tiles")   // a sandbox of its own (see above)
    public void heldSidewaysTheFrameStripAndTabsAreOnTheScreen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("collage-sideways");
        CollageActivity editor = editor(home, StoryHost.cloudPhotos("collage-sideways", "sea.jpg", "hill.jpg"));
        View collage = editor.findViewById(R.id.collage_view);
        assertTrue(collage.getHeight() > 0 && collage.getWidth() == collage.getHeight());
        pick(editor, 2, 1);
        AppLockSettingTest.tap(StoryHost.withText(editor.getWindow().getDecorView(), editor.getString(R.string.common_create)));
        SignIn.await(() -> editor.isFinishing() ? true : null);
        CollageProperty made = (CollageProperty) StoryHost.cards(StoryHost.storyTab(home, 1).getRows()).get(0);
        assertEquals(23, CollageCards.stored(SignIn.server().state, made.getCardId(), "FRAME_TYPE"));
        assertEquals(1, CollageCards.stored(SignIn.server().state, made.getCardId(), "FILTER_TYPE"));
    }

    /** In the editor a double tap on a photo zooms it in its cell. */
    @Test
    @Config(instrumentedPackages = "app.collage.zoom")   // a sandbox of its own (see above)
    public void aDoubleTapZoomsThePhotoInItsCell() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("collage-zoom");
        CollageActivity editor = editor(home, StoryHost.cloudPhotos("collage-zoom", "sea.jpg", "hill.jpg"));
        ImageView cell = (ImageView) ((ViewGroup) editor.findViewById(R.id.collage_view)).getChildAt(0);
        float before = scaleOf(cell);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() / 2f;
        View decor = editor.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (long t : new long[] {now, now + 150}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        ListScreens.until(() -> scaleOf(cell) > 1.9f * before);
    }

    private static float scaleOf(ImageView cell) {
        float[] values = new float[9];
        cell.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The story tab's "+" → Collage with the photos chosen in the picker: the collage editor, once it has loaded them ("Create" on). */
    private static CollageActivity editor(HomeGMActivity home, ArrayList<MediaData> photos) throws Exception {
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        ListScreens.tapPlus(feed.getFabBinder().presenter, feed.getString(R.string.story_collage));
        CollagePickerActivity picker = Robolectric.buildActivity(CollagePickerActivity.class,
                SignIn.started(CollagePickerActivity.class)).setup().get();
        picker.returnSelectedMediaList(photos);
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().visible().get();
        View create = StoryHost.withText(editor.getWindow().getDecorView(), editor.getString(R.string.common_create));
        SignIn.await(() -> create.isEnabled() ? true : null);
        return editor;
    }

    /** The feed's collage card of that many photos, once shown: ⋮ → Edit, the editor once its frames show and its photos are loaded. */
    private static CollageActivity edit(StoryFeedFragment listed, int photos) throws Exception {
        CollageHolder card = StoryHost.holder(listed, CollageHolder.class);
        SignIn.await(() -> card.getCollageView().getLoadedImageCount() == photos ? true : null);
        AppLockSettingTest.tap(card.getMoreButton());
        ListScreens.tapOption(2);
        CollageActivity edit = Robolectric.buildActivity(CollageActivity.class,
                SignIn.started(CollageActivity.class)).setup().visible().get();
        RecyclerView strip = edit.findViewById(R.id.recycler_view);
        ListScreens.until(() -> strip.findViewHolderForAdapterPosition(0) != null && settled(edit));
        return edit;
    }

    /** Taps the frame strip's frame at that place, then the Filter tab and its filter at that place, each brought into view first. */
    private static void pick(CollageActivity editor, int frame, int filter) throws Exception {
        RecyclerView strip = editor.findViewById(R.id.recycler_view);
        strip.scrollToPosition(frame);
        ListScreens.until(() -> strip.findViewHolderForAdapterPosition(frame) != null);
        AppLockSettingTest.tap(strip.findViewHolderForAdapterPosition(frame).itemView);
        AppLockSettingTest.tap(editor.findViewById(R.id.tv_filter));
        // the chosen tab looks plainly apart from the other
        TextView frames = editor.findViewById(R.id.tv_frame);
        TextView filters = editor.findViewById(R.id.tv_filter);
        assertTrue(ColorUtils.calculateContrast(filters.getCurrentTextColor(), frames.getCurrentTextColor()) >= 3);
        strip.scrollToPosition(filter);
        ListScreens.until(() -> strip.findViewHolderForAdapterPosition(filter) != null);
        AppLockSettingTest.tap(strip.findViewHolderForAdapterPosition(filter).itemView);
        ListScreens.until(() -> settled(editor));
    }

    /** No blocking spinner over the editor: its photos are loaded. */
    private static boolean settled(CollageActivity editor) {
        return editor.getBlockingDialog() == null || !editor.getBlockingDialog().isShowing();
    }
}
