/*
 * Handles taps on the story feed's add-card options. Each tap logs a "tap" event under
 * "story.main" with an action label for the chosen option, then passes the matching
 * FloatingMenuDialog.MenuItemType to the feed fragment's presenter through onCreateOptionSelected.
 * The mode given at construction picks the option. The host must be a
 * StoryFeedFragment.CreateMenuAction, whose fragment supplies the presenter.
 */
package unnamed;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.ui.dialog.FloatingMenuDialog;
import app.story.feed.StoryFeedFragment;
import app.stat.api.StatApi;

public final class AddStoryCardClickListener implements View.OnClickListener {
    public final Object host;
    public final int mode;

    public AddStoryCardClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 maps to ALBUM, 1 to MOVIE, 2 to COLLAGE and 3 to ANIMATED_CLIP. Case 0 has no
        // body and leaves the switch, so it reaches the album code below.
        switch (this.mode) {
            default: {
                // Any mode other than 0 to 3 ends here, and throw null raises a
                // NullPointerException at run time.
                throw null;
            }
            case 3: {
                // The event is logged before the presenter call, so the tap is recorded even if
                // handling the option throws.
                StatApi statApi = CloudApplication.getInstance().getStatApi();
                ((StoryFeedFragment.CreateMenuAction)this.host).fragment.getStatName();
                ((StatManager)statApi).logEvent("story.main", "addcard.gif", "tap");
                // getPresenter is called as a static helper on StoryFeedFragment with the host's
                // fragment as its argument.
                StoryFeedFragment.getPresenter(((StoryFeedFragment.CreateMenuAction)this.host).fragment).onCreateOptionSelected(FloatingMenuDialog.MenuItemType.ANIMATED_CLIP);
                return;
            }
            case 2: {
                StatApi statApi = CloudApplication.getInstance().getStatApi();
                ((StoryFeedFragment.CreateMenuAction)this.host).fragment.getStatName();
                ((StatManager)statApi).logEvent("story.main", "addcard.collage", "tap");
                StoryFeedFragment.getPresenter(((StoryFeedFragment.CreateMenuAction)this.host).fragment).onCreateOptionSelected(FloatingMenuDialog.MenuItemType.COLLAGE);
                return;
            }
            case 1: {
                StatApi statApi = CloudApplication.getInstance().getStatApi();
                ((StoryFeedFragment.CreateMenuAction)this.host).fragment.getStatName();
                ((StatManager)statApi).logEvent("story.main", "addcard.movie", "tap");
                StoryFeedFragment.getPresenter(((StoryFeedFragment.CreateMenuAction)this.host).fragment).onCreateOptionSelected(FloatingMenuDialog.MenuItemType.MOVIE);
                return;
            }
            case 0: 
        }
        // Album handling for mode 0: it logs "addcard.album" and selects ALBUM, in the same order
        // as the other cases.
        StatApi statApi = CloudApplication.getInstance().getStatApi();
        ((StoryFeedFragment.CreateMenuAction)this.host).fragment.getStatName();
        ((StatManager)statApi).logEvent("story.main", "addcard.album", "tap");
        StoryFeedFragment.getPresenter(((StoryFeedFragment.CreateMenuAction)this.host).fragment).onCreateOptionSelected(FloatingMenuDialog.MenuItemType.ALBUM);
    }
}
