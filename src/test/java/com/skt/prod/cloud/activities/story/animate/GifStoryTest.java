package com.skt.prod.cloud.activities.story.animate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.story.HostGPUImage;
import app.story.StoryHost;
import app.story.feed.StoryFeedFragment;
import app.story.feed.viewholder.AnimatedClipHolder;
import app.ui.dialog.OptionBottomSheet;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.story.AnimationProperty;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * A GIF story from a cloud video: the trim page (its player shown), Next, the GIF editor, Create;
 * the GIF is encoded, uploaded, its card made, and the story tab lists it with its picture across the
 * card under a one-row header; deleted, the feed shows its empty message.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.story.animate", shadows = {HostFrameDecoder.class, HostGPUImage.class})
public class GifStoryTest {

    @Test
    public void gifMadeFromAChosenVideoIsUploadedAndListed() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-gif");
        List<MediaData> videos = StoryHost.cloudPhotos("story-gif", "walk.mp4");

        // the video, downloaded by the picker: a 4 s clip of 10 frames a second, 64x48
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        format.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[64]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        for (long ms = 0; ms <= 4000; ms += 100) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff000000 | (int) (ms / 100 * 0x060402));
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), ms * 1000, frame);
        }

        // the picker opens the trim page on it
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        GifDurationSelectActivity.Companion.start(picker, videos.get(0), video.getPath(), 1001);
        Intent trimIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        GifDurationSelectActivity trim = Robolectric.buildActivity(GifDurationSelectActivity.class, trimIntent).setup().visible().get();
        // the window shows the player's surface (the host composes none, so its arrival is told here)
        trim.playerView.getSurfaceView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        SignIn.await(() -> trim.nextButton.isEnabled() ? true : null);
        trim.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();

        GifEditActivity edit = Robolectric.buildActivity(GifEditActivity.class, SignIn.started(GifEditActivity.class)).setup().get();
        // its Filter tab, tapped, looks chosen, plainly apart from the Speed tab
        TextView filterTab = edit.findViewById(R.id.btn_filter);
        AppLockSettingTest.tap(filterTab);
        assertTrue(filterTab.isSelected() && ColorUtils.calculateContrast(filterTab.getCurrentTextColor(),
                ((TextView) edit.findViewById(R.id.btn_edit_speed)).getCurrentTextColor()) >= 3);
        StoryHost.withText(edit.getWindow().getDecorView(), edit.getString(R.string.common_create)).performClick();
        SignIn.await(() -> edit.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // the story tab lists the new GIF, and its card shows its picture
        StoryFeedFragment feed = StoryHost.storyTab(home, 1);
        assertTrue(StoryHost.cards(feed.getRows()).get(0) instanceof AnimationProperty);
        AnimatedClipHolder card = StoryHost.holder(feed, AnimatedClipHolder.class);
        ImageView picture = SignIn.await(() -> {
            ImageView shown = card.getAnimateView().getInternalImageView();
            return shown != null && shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap() != null ? shown : null;
        });
        assertTrue(picture.isShown() && picture.getWidth() > 0 && picture.getHeight() > 0);
        // its header is one row (icon, date, ⋮, Share, Save), and its picture spans the card's width
        for (View header : new View[] {card.getTitleView(), card.getMoreButton(), card.getShareButton(), card.getSaveButton()}) {
            assertEquals(middle(card.getIconView()), middle(header), 1);
        }
        assertEquals(card.itemView.getWidth(), picture.getWidth());

        // its ⋮ → Delete → Yes: the feed, now without cards, shows its empty message
        AppLockSettingTest.tap(card.getMoreButton());
        AppLockSettingTest.tap(((OptionBottomSheet) ShadowDialog.getLatestDialog()).contentLayout.findViewWithTag(1));
        AppLockSettingTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive));
        View empty = SignIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            View message = StoryHost.withText(feed.getView(), feed.getString(R.string.story_empty_create_list_desc));
            return message != null && message.isShown() && message.getHeight() > 0 ? message : null;
        });
        assertTrue(StoryHost.cards(feed.getRows()).isEmpty());
        assertTrue(empty.getGlobalVisibleRect(new Rect()));
    }

    /** The height of the view's middle in its window; the view is on the screen. */
    private static int middle(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight() / 2;
    }
}
