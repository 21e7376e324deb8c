/*
 * Shows one OptionView at a time in a LinearLayout and keeps a back stack of the types shown.
 * showType builds the view for a type, drops that type and everything above it from the history,
 * and pushes it. It then swaps the previous popup for the new one. goBack pops the stack and
 * reshows the new top through showType. Every view's clicks go through one ClickHandler that
 * forwards the clicked view's id.
 */
package app.media.tile;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.skt.prod.cloud.model.MediaData;

import java.util.Stack;

import e.a.a.b.a.support.DebouncedClickListener;

public class OptionMenu {

    /**
     * Receives the id of the clicked view, as forwarded by ClickHandler.
     */
    public interface ItemIdListener {
        void onIdClick(int itemId);
    }
    public final LinearLayout container;
    public final ClickHandler clickListener;
    /**
     * Holds types in display order, with the oldest at the bottom and the one currently shown on
     * top; showType keeps each type in it at most once.
     */
    public final Stack<OptionType> history;
    /**
     * Keeps the type given to the constructor; showType does not change it.
     */
    public OptionType type;
    public OptionView currentView;

    /**
     * Creates OptionMenu to byAlbum view and show button media object.
     * @param view The view of option.
     * @param type The type of option menu object.
     * @param clickListener The click consumer to be executed when an item is clicked.
     */
    public OptionMenu(final LinearLayout view, final OptionType type, final ItemIdListener clickListener) {
        container = view;
        container.removeAllViews();

        this.clickListener = new ClickHandler(clickListener);
        history = new Stack<>();

        history.clear();

        this.type = type;
        showType(type);
    }

    public static class ClickHandler extends DebouncedClickListener {
        public final ItemIdListener listener;
        public ClickHandler(final ItemIdListener listener) {
            this.listener = listener;
        }

        /**
         * A null listener drops clicks; otherwise the id of the clicked view is forwarded.
         */
        @Override
        public void onDebouncedClick(View v) {
            if (listener != null) {
                listener.onIdClick(v.getId());
            }
        }
    }

    public final Context getContext() {
        return container.getContext();
    }

    public void showType(final OptionType type) {
        final OptionView view;
        // A new view, and with it a new popup, is built on every call, even when the type is
        // already shown. Every enum constant has a case, so no constant reaches default.
        switch (type) {
            case GALLERY_DEFAULT:
                view = new GalleryDefaultView(getContext(), clickListener);
                break;
            case FOLDER:
                view = new FolderView(getContext(), clickListener);
                break;
            case SHARE_OPTION:
                view = new ShareOptionView(getContext(), clickListener);
                break;
            case CANCEL_SHARE:
                view = new CancelShareView(getContext(), clickListener);
                break;
            case CLUB:
                view = new ClubView(getContext(), clickListener);
                break;
            case TRANSFER_CONTENT:
                view = new TransferOption(getContext(), clickListener);
                break;
            case DUPLICATION:
                view = new DuplicationView(getContext(), clickListener);
                break;
            case HIDDEN_FOLDER:
                view = new HiddenFolderView(getContext(), clickListener);
                break;
            case SHARED_READABLE_FOLDER:
                view = new SharedReadableFolderView(getContext(), clickListener);
                break;
            case SHARED_WRITABLE_FOLDER:
                view = new SharedWritableFolderView(getContext(), clickListener);
                break;
            case EMPTY:
                view = new EmptyView(getContext(), clickListener);
                break;
            case STORY:
                view = new StoryOption(getContext(), clickListener);
                break;
            case STORY_EDITABLE:
                view = new StoryEditableOption(getContext(), clickListener);
                break;
            case STORY_ALBUM_IMAGE_VIEWER:
                view = new ImageViewerMenu(getContext(), clickListener);
                break;
            case STORY_ALBUM_SHARE_OPTION:
                view = new StoryViewerShareView(getContext(), clickListener);
                break;
            default:
                view = new FolderView(getContext(), clickListener);
                break;
        }

        // The comparison uses the built view's getType(), not the requested type. When it matches
        // the current view, the fresh view is discarded and only a redraw is posted.
        if (currentView == null || currentView.getType() != view.getType()) {
            // drop the shown type and everything above it before pushing it again
            for (int index = 0; index < history.size(); index++) {
                // Example: with history FOLDER, SHARE_OPTION, CLUB, a call for SHARE_OPTION
                // removes indexes 1 and 2, leaving FOLDER. The push below then gives FOLDER,
                // SHARE_OPTION.
                if (history.get(index) == view.getType()) {
                    while (index < history.size()) {
                        history.remove(index);
                    }
                    break;
                }
            }

            history.push(view.getType());
            // The old popup is dismissed before the new one is attached to the same container.
            if (currentView != null) {
                if (currentView.getPopupOption() != null) {
                    currentView.getPopupOption().dismiss();
                }
            }

            view.getPopupOption().attachTo(container);
            currentView = view;
            container.postInvalidate();

        } else {
            container.postInvalidate();
        }
    }

    public void attachPopup() {
        currentView.getPopupOption().attachTo(container);
    }

    /**
     * Update optionMenu.
     *
     * @param mediaData Updated data
     */
    public void updateData(MediaData mediaData) {
        if (mediaData == null) {
            return;
        }

        if (currentView == null) {
            return;
        }

        currentView.updateState(mediaData);
    }

    public boolean goBack() {
        // Needs at least two entries. With history FOLDER, SHARE_OPTION it pops to FOLDER, and
        // showType removes and pushes FOLDER again, leaving one entry and returning true. With a
        // single entry nothing changes and false is returned.
        if (history.size() > 1) {
            history.pop();
            showType(history.peek());
            return true;
        } else {
            return false;
        }
    }

    public void setItemEnabled(final int itemId, final boolean enabled) {
        if (currentView != null) {
            currentView.setPopupItemChecked(itemId, enabled);
        }
    }
}
