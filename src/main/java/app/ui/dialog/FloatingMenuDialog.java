/*
 * Full-screen dialog that shows an expandable floating action menu built from a list of typed
 * items. Callers add items with addMenuItem before the dialog is first shown. onCreate turns each
 * item into a MenuItemView button and expands the menu just before the first draw. While the menu
 * moves, the background darkens in step with its expansion. A back press or a background tap first
 * collapses an open menu and dismisses only once it is closed, while tapping a button dismisses
 * the dialog and then runs that item's listener.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.floatingactionmenu.FloatingActionsMenu;

import app.menu.touch.MenuItemView;
import app.util3.CancelableDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.core.util.Pair;

public class FloatingMenuDialog extends CancelableDialog {

    /**
     * Every value has an entry in MenuItem.itemResources, so any value can be passed to
     * addMenuItem.
     */
    public enum MenuItemType {
        NEW_FOLDER,
        GALLERY,
        IMAGE_VIDEO,
        AUDIO,
        ETC,
        FOLDER,
        CAMERA,
        SAVE,
        IMPORT,
        COLLAGE,
        ANIMATED_CLIP,
        MOVIE,
        ALBUM
    }

    /**
     * Holds the text and icon resource ids looked up from the type, plus the click action.
     */
    public static class MenuItem {
        public int textResId;
        public int iconResId;
        public View.OnClickListener listener;

        /**
         * Maps each type to a pair of resource ids. IMAGE_VIDEO and GALLERY share the same
         * drawable.
         */
        public final static Map<MenuItemType, Pair<Integer, Integer>> itemResources =
                new HashMap<MenuItemType, Pair<Integer, Integer>>();
        static {
            itemResources.put(MenuItemType.NEW_FOLDER, new Pair<Integer, Integer>(R.string.folder_new_name, R.drawable.floating_btn_newfolder_selector));
            itemResources.put(MenuItemType.GALLERY, new Pair<Integer, Integer>(R.string.common_gallery, R.drawable.floating_btn_gallery_selector));
            itemResources.put(MenuItemType.IMAGE_VIDEO, new Pair<Integer, Integer>(R.string.common_media, R.drawable.floating_btn_gallery_selector));
            itemResources.put(MenuItemType.AUDIO, new Pair<Integer, Integer>(R.string.common_audio, R.drawable.floating_btn_audio_selector));
            itemResources.put(MenuItemType.ETC, new Pair<Integer, Integer>(R.string.common_etc_file_and, R.drawable.floating_btn_etc_selector));
            itemResources.put(MenuItemType.FOLDER, new Pair<Integer, Integer>(R.string.common_folder, R.drawable.floating_btn_folder_selector));
            itemResources.put(MenuItemType.CAMERA, new Pair<Integer, Integer>(R.string.common_shooting, R.drawable.floating_btn_shooting_selector));
            itemResources.put(MenuItemType.SAVE, new Pair<Integer, Integer>(R.string.common_save, R.drawable.floating_btn_save_selector));
            itemResources.put(MenuItemType.IMPORT, new Pair<Integer, Integer>(R.string.common_import, R.drawable.floating_btn_import_selector));
            itemResources.put(MenuItemType.COLLAGE, new Pair<Integer, Integer>(R.string.story_collage, R.drawable.floating_btn_collage_selector));
            itemResources.put(MenuItemType.ANIMATED_CLIP, new Pair<Integer, Integer>(R.string.story_animation, R.drawable.floating_btn_gif_selector));
            itemResources.put(MenuItemType.MOVIE, new Pair<Integer, Integer>(R.string.story_movie, R.drawable.floating_btn_movieclip_selector));
            itemResources.put(MenuItemType.ALBUM, new Pair<Integer, Integer>(R.string.story_album, R.drawable.floating_btn_album_selector));
        }

        public MenuItem(MenuItemType type, View.OnClickListener listener) {
            Pair<Integer, Integer> pair = itemResources.get(type);
            // first is the string id and second the drawable id, matching the order used in the
            // puts above.
            this.textResId = pair.first;
            this.iconResId = pair.second;
            this.listener = listener;
        }
    }

    /**
     * Read only in onCreate, so items added after the first show get no button.
     */
    public final ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Added to the bottom margin dimension in onCreate, which raises the menu by this many pixels.
     */
    public final int bottomPadding;
    /**
     * Null until onCreate. The back and background handlers check it.
     */
    public FloatingActionsMenu menu;

    public FloatingMenuDialog(final Context context, int bottomPadding, int themeResId) {
        super(context, themeResId);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.bottomPadding = bottomPadding;
    }

    public void addMenuItem(MenuItemType type, View.OnClickListener listener) {
        menuItems.add(new MenuItem(type, listener));
    }

    @Override
    public void onBackPressed() {
        // Back collapses an expanded menu, and only a back press while it is collapsed dismisses
        // the dialog.
        if(menu != null && menu.isExpanded())
            menu.collapse();
        else
            dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View contentView = getLayoutInflater().inflate(R.layout.view_floating_action_menu, null);
        menu = (FloatingActionsMenu) contentView.findViewById(R.id.fam_floating_actions_menu);
        // The right padding is the button margin, and the bottom padding adds bottomPadding to it.
        // For example, a 16px margin with bottomPadding 56 gives 72px.
        contentView.setPadding(0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.floating_btn_right_margin)
                , getContext().getResources().getDimensionPixelSize(R.dimen.floating_btn_bottom_margin) + bottomPadding);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menu != null && menu.isExpanded())
                    menu.collapse();
                else
                    dismiss();
            }
        });

        for(int i = 0; i < menuItems.size(); i++) {
            final MenuItem menuItem = menuItems.get(i);
            MenuItemView item = new MenuItemView(getContext());
            // The icon drawable is set as the view's background.
            item.setBackgroundResource(menuItem.iconResId);
            item.setTitle(getContext().getString(menuItem.textResId));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before running the item's listener, so the action starts with the
                    // dialog already closing.
                    FloatingMenuDialog.this.dismiss();
                    if(menuItem.listener != null)
                        menuItem.listener.onClick(v);
                }
            });

            menu.addButton(item);
        }

        menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnMenuUpdateListener() {
            @Override
            public void onMenuUpdate(float percent) {
                // The background alpha scales with expansion up to 40%. For example, percent 1
                // gives (int) 102.0, which is 102, and percent 0.5 gives 51.
                contentView.setBackgroundColor(Color.argb((int) (percent * 0.4f * 255.0f), 0, 0, 0));
            }
        });

        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself so that expand runs only once. Returning false cancels this
                // drawing pass.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                menu.expand();
                return false;
            }
        });

        // Touches on the background are handled by contentView's click listener instead.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }
}
