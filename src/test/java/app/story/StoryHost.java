package app.story;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppContext;
import app.browse.main.MainContentFragment;
import app.di.activities.AppComponent;
import app.gallery.main.HostMediaStore;
import app.media.cursor.source.GalleryMediaCursor;
import app.scan.manager.ServerMediaScanManager;
import app.startup.BaseCloudApplication;
import app.story.feed.StoryFeedFragment;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.story.BaseProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import server.State;

/**
 * For the story tests: photos in the signed-in user's cloud, brought into the gallery by the app's
 * own server scan (as the pickers list them), and the story tab of the home screen.
 */
public final class StoryHost {

    private StoryHost() {
    }

    /** Puts the photos in the user's cloud root and returns the gallery's rows of them after a server scan. */
    public static ArrayList<MediaData> cloudPhotos(String login, String... names) throws Exception {
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin(login);
            State.Disk disk = state.disks.get(user.diskId);
            for (int i = 0; i < names.length; i++) {
                State.Node node = state.newNode(disk.id, disk.rootId, false, names[i]);
                node.data = HostMediaStore.jpeg(160, 120, 0x204080 * (i + 1));
                node.sorted = 1_700_000_000_000L + i * 60_000L;
                state.logChange(node, 1);
            }
        }
        ServerMediaScanManager.SharedInstanceHolder.instance.uploadScan.syncAll("test", new CancellationSignal());
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        ArrayList<MediaData> photos = new ArrayList<>();
        for (MediaData media : new GalleryMediaCursor(component.databaseModule.createMediaFileDao().dbHelper).loadWindow(0)) {
            if (media.getServerFileId() > 0) {
                photos.add(media);
            }
        }
        if (photos.size() != names.length) {
            throw new AssertionError("the scan listed " + photos.size() + " of " + names.length + " photos");
        }
        return photos;
    }

    /** The story tab, once its feed shows that many cards. */
    public static StoryFeedFragment storyTab(HomeGMActivity home, int cards) throws Exception {
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        main.selectTab(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        return SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof StoryFeedFragment && cards(((StoryFeedFragment) f).getRows()).size() == cards) {
                    return (StoryFeedFragment) f;
                }
            }
            return null;
        });
    }

    /** The cards among a feed's rows. */
    public static List<BaseProperty> cards(List<?> rows) {
        List<BaseProperty> cards = new ArrayList<>();
        if (rows != null) {
            for (Object row : rows) {
                if (row instanceof BaseProperty) {
                    cards.add((BaseProperty) row);
                }
            }
        }
        return cards;
    }

    /** The feed's first card of that holder type, scrolled to the top of the list as a person scrolls to it. */
    public static <T extends RecyclerView.ViewHolder> T holder(StoryFeedFragment feed, Class<T> type) throws Exception {
        return holder(feed, type, holder -> true);
    }

    /** The feed's first card of that holder type that the test passes, scrolled to the top of the list. */
    public static <T extends RecyclerView.ViewHolder> T holder(StoryFeedFragment feed, Class<T> type, Predicate<T> test) throws Exception {
        return SignIn.await(() -> {
            for (int i = 0; i < feed.getRowCount(); i++) {
                ((LinearLayoutManager) feed.recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = feed.recyclerView.findViewHolderForAdapterPosition(i);
                if (type.isInstance(holder) && test.test(type.cast(holder))) {
                    return type.cast(holder);
                }
            }
            return null;
        });
    }

    /** The view under this one that shows the text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
