/*
 * Builds a bottom option menu and animates it in and out. Builder collects PopupOption entries,
 * header ids first, and create() inflates one of three layouts by mode, binding a row per option.
 * Each menu owns a PopupTransition that measures the inflated view once to get its slide distance.
 * attachTo starts the hide direction, whose onHiding adds popupView to the container and whose
 * animator slides the content up and fades the dim in. dismiss starts the show direction, which
 * slides the content down, fades the dim out and, in onShown, removes the view and clears
 * parentView.
 */
package app.fileoption;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.anim.visibility.ViewVisibilityAnimator;
import e.a.a.b.a.support.DebouncedClickListener;
import app.util2.CommonUtils;

import java.util.ArrayList;

import app.common.CollectionUtil;

/**
 * The whole menu
 */
public class PopupMenuView {

    /**
     * Collects options, then create() builds the menu. popup becomes the new menu's parent and
     * stays null unless it is set before create.
     */
    public static class Builder {
        public PopupMenuView popup = null;
        public PopupOptions options;

        /**
         * Uses style 0, which is not STYLE_FIXED_ICON_WIDTH, so rows keep their layout widths.
         */
        public Builder(Context context, int mode, boolean showDim) {
            options = new PopupOptions(context, mode, 0, showDim);
        }

        public Builder(Context context, int mode, int style, boolean showDim) {
            options = new PopupOptions(context, mode, style, showDim);
        }

        /**
         * Icon, title and image-viewer icon all come from FileOptionHelper by option id. In build,
         * the id also becomes the row's view id.
         */
        public Builder addOption(int optionId, DebouncedClickListener listener) {
            // add new option
            int resId = FileOptionHelper.getSelectIcon(optionId);

            if (options.mode == MODE_IMAGE_VIEWER) {
                // use custom icon
                int jResId = FileOptionHelper.getImageViewerIcon(optionId);
                // A zero or negative result keeps the regular select icon.
                if (jResId > 0)
                    resId = jResId;
            }

            int textId = FileOptionHelper.getOptionTitle(optionId);
            PopupOption option = new PopupOption(resId, textId, optionId, listener);
            // Header options head the row, before the options that are no header option.
            if (PopupMenuView.isHeaderOption(optionId)) options.addHeaderItem(option); else options.addItem(option);

            return this;
        }

        /**
         * Stores option id 0, so build gives this row view id 0.
         */
        public Builder addCustomOption(int iconResId, int strResId, DebouncedClickListener listener) {
            options.addItem(new PopupOption(iconResId, strResId, 0, listener));
            return this;
        }

        /** A custom option that keeps its option id, so setItemEnabled can find it. */
        public Builder addCustomOption(int iconResId, int strResId, int optionId, DebouncedClickListener listener) {
            options.addItem(new PopupOption(iconResId, strResId, optionId, listener));
            return this;
        }

        /**
         * Builds a new menu from the collected options. build inflates with attachToRoot false, so
         * parentView only supplies layout params here.
         */
        public PopupMenuView create(ViewGroup parentView) {
            PopupMenuView popup = new PopupMenuView(this.popup);

            // build the menu views
            popup.build(options, parentView);

            return popup;
        }

    }

    /**
     * mode picks the layout in build and the row handling in setItemsEnabled and updateItem.
     */
    public static final int MODE_LIST_ALL = 0;
    public static final int MODE_IMAGE_VIEWER = 1;
    public static final int MODE_SINGLE_OPTION = 2; // only 1 item
    public static final int MODE_CUSTOM = 3;        // custom view

    /**
     * parent is the menu that AnimatedPopupController steps back to. parentView is the container
     * the menu is attached to, and becomes null again in onShown.
     */
    public PopupMenuView parent;
    /**
     * Copied from the options' mode in build.
     */
    public int type;
    public ViewGroup parentView;
    public View popupView;
    /**
     * Frame holding the rows. The transition slides it by translationY while popupView stays in
     * place.
     */
    public ViewGroup contentContainer;
    /**
     * Only list and image viewer modes look this up. When it is null or not VISIBLE, the animators
     * skip the fade.
     */
    public View dimView;
    public PopupTransition animation;

    private PopupMenuView(PopupMenuView parent) {
        this.parent = parent;
    }

    /**
     * Ignored while the menu sits in another container. Calling again with the same container
     * starts the hide direction again.
     */
    public void attachTo(ViewGroup parent) {
        if (parentView != null && parentView != parent) {
            return;
        }
        parentView = parent;

        if (popupView == null) return;
        animation.hide();
    }

    public void dismiss() {
        // Does nothing before attachTo. Otherwise it starts the show direction, whose animator
        // slides the content away and whose onShown removes the view.
        if (parentView == null) return;
        animation.show();
    }

    public void setItemsEnabled(boolean enabled) {
        if (null == contentContainer)
            return;
        // Single option mode toggles its one row, list modes toggle each row, and custom mode
        // changes nothing.
        switch (type) {
            case MODE_SINGLE_OPTION: {
                LinearLayout contentLayout = (LinearLayout) contentContainer.findViewById(R.id.ll_view_popup_option_whole);
                if (null != contentLayout) {
                    contentLayout.setEnabled(enabled);
                }
                break;
            }

            case MODE_LIST_ALL:
            case MODE_IMAGE_VIEWER: {
                LinearLayout contentLayout = (LinearLayout) contentContainer.findViewById(R.id.ll_view_popup_option_normal);
                if (null == contentLayout)
                    return;

                for (int i = 0; i < contentLayout.getChildCount(); ++i) {
                    contentLayout.getChildAt(i).setEnabled(enabled);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Finds the row because build gives each row its option id as view id. Returning early on an
     * unchanged state skips a needless invalidate.
     */
    public void setItemEnabled(int optionId, boolean enabled) {
        if (null == popupView)
            return;

        View itemView = popupView.findViewById(optionId);
        if (null == itemView)
            return;

        if (enabled == itemView.isEnabled())
            return;

        itemView.setEnabled(enabled);
        popupView.invalidate();
    }

    /**
     * Rewrites the first row whose id matches either argument into btnOptionId and returns true.
     * It returns false when there is no container, no list layout or no match.
     */
    public boolean updateItem(int srcOptionId, int btnOptionId) {
        if (null == contentContainer)
            return false;
        LinearLayout contentLayout = (LinearLayout) contentContainer.findViewById(R.id.ll_view_popup_option_normal);
        if (null == contentLayout)
            return false;

        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            View itemView = contentLayout.getChildAt(i);
            if (itemView.getId() == srcOptionId || itemView.getId() == btnOptionId) {
                // A header id hides the row instead of showing it, and the row keeps its old id.
                if (isHeaderOption(btnOptionId)) {
                    itemView.setVisibility(ViewGroup.GONE);
                } else {
                    itemView.setVisibility(ViewGroup.VISIBLE);
                    // A result of zero or less leaves the current icon or title in place.
                    int resId = type == MODE_IMAGE_VIEWER ? FileOptionHelper.getImageViewerIcon(btnOptionId) : FileOptionHelper.getSelectIcon(btnOptionId);
                    if (resId > 0) {
                        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_view_popup_option_normal_item);
                        imageView.setImageResource(resId);
                    }
                    int textId = FileOptionHelper.getOptionTitle(btnOptionId);
                    if (textId > 0) {
                        TextView textView = (TextView) itemView.findViewById(R.id.tv_view_popup_option_normal_item);
                        textView.setText(textId);
                    }
                    // From here the row answers to btnOptionId, so a later call can change it
                    // back.
                    itemView.setId(btnOptionId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * popupView must be inflated first, because the transition measures it.
     */
    private void initPopup() {
        animation = new PopupTransition(popupView);
    }

    /**
     * These ids head the rows: addOption puts them first. updateItem hides a row turned into one.
     */
    public static boolean isHeaderOption(int btnOptionId) {
        // Any other id, including 0 from custom options, counts as a normal option.
        return btnOptionId == 16 || btnOptionId == 24 || btnOptionId == 28;
    }

    private void build(
            PopupOptions options,
            ViewGroup parentView) {
        // With no options nothing is inflated, so popupView, contentContainer and animation stay
        // null.
        if (null == options)
            return;

        type = options.mode;

        LayoutInflater inflater = LayoutInflater.from(options.context);

        switch (type) {
            case MODE_IMAGE_VIEWER:
            case MODE_LIST_ALL: {
                popupView = inflater.inflate(R.layout.view_popup_option_normal, parentView, false);

                dimView = popupView.findViewById(R.id.view_dim);

                if (null != dimView) {
                    // When showDim is false the dim is set to GONE, which also makes the
                    // transition skip its alpha animation.
                    if (options.showDim) {
                        dimView.setVisibility(View.VISIBLE);
                        dimView.setEnabled(false);
                    } else {
                        dimView.setVisibility(View.GONE);
                    }
                }

                contentContainer = (ViewGroup) popupView.findViewById(R.id.fl_menu_layout);

                final LinearLayout contentLayout = (LinearLayout) popupView.findViewById(R.id.ll_view_popup_option_normal);

                // Image viewer mode drops the shadow and the list background.
                if (type == MODE_IMAGE_VIEWER) {
                    popupView.findViewById(R.id.v_shadow).setVisibility(View.GONE);
                    contentLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                // Runs before the empty-items return, so an empty menu still gets a transition.
                initPopup();

                final ArrayList<PopupOption> items = options.items;
                if (CollectionUtil.isEmpty(items))
                    return;

                // Extra horizontal padding, applied only to rows whose title is six or more
                // characters long.
                int totalPaddings = popupView.getContext().getResources().getDimensionPixelSize(R.dimen.bottom_popup_option_long_name_padding);

                // late item bind
                for (int i = 0; i < items.size(); ++i) {
                    final PopupOption option = items.get(i);
                    if (null == option) {
                        continue;
                    }
                    final View itemView;
                    if (type == MODE_LIST_ALL) {
                        itemView = inflater.inflate(R.layout.view_popup_option_normal_item, contentLayout, false);
                    } else {
                        itemView = inflater.inflate(R.layout.view_popup_option_image_viewer_item, contentLayout, false);
                    }

                    // Fixed style gives each row a fixed width and zero weight instead of its
                    // layout's sizing.
                    if (options.style == STYLE_FIXED_ICON_WIDTH) {
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                            linearLayoutParams.width = itemView.getResources().getDimensionPixelSize(R.dimen.bottom_popup_option_fixed_width);
                            linearLayoutParams.weight = 0;
                        }
                    }

                    ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_view_popup_option_normal_item);
                    imageView.setImageResource(option.iconRes);

                    TextView textView = (TextView) itemView.findViewById(R.id.tv_view_popup_option_normal_item);
                    String itemName = CloudApplication.getInstance().getString(option.textRes);
                    if (itemName.length() >= 6) {
                        textView.setPadding(totalPaddings, 0, totalPaddings, 0);
                    }
                    textView.setText(itemName);

                    itemView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // Taps are dropped unless the transition's state is 3.
                            if (animation.state == 3)
                                option.listener.onDebouncedClick(v);
                        }
                    });
                    // The option id becomes the view id that setItemEnabled and updateItem search
                    // for.
                    itemView.setId(option.itemId);
                    contentLayout.addView(itemView);
                }
                break;
            }

            case MODE_SINGLE_OPTION: {
                popupView = inflater.inflate(R.layout.view_popup_option_whole, parentView, false);
                contentContainer = (ViewGroup) popupView.findViewById(R.id.fl_menu_layout);

                initPopup();

                // essential view binding
                final ArrayList<PopupOption> items = options.items;
                if (CollectionUtil.isEmpty(items))
                    return;

                // Only the first option is shown and later items are ignored. A null first item
                // leaves the view unbound.
                final PopupOption option = items.get(0);
                if (null == option)
                    break;

                ImageView iconView = (ImageView) popupView.findViewById(R.id.iv_view_popup_option_whole);
                iconView.setImageResource(option.iconRes);

                TextView textView = (TextView) popupView.findViewById(R.id.tv_view_popup_option_whole);
                // Sets the text by resource id directly, while list rows load the string first to
                // measure its length.
                textView.setText(option.textRes);

                View itemView = popupView.findViewById(R.id.ll_view_popup_option_whole);
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        if (animation.state == 3)

                            option.listener.onDebouncedClick(view);
                    }
                });
                break;
            }

            case MODE_CUSTOM: {
                popupView = inflater.inflate(R.layout.view_popup_option_custom, parentView, false);
                contentContainer = (ViewGroup) popupView.findViewById(R.id.ll_custom_bottom_option_layout);

                initPopup();

                ViewGroup customViewContainer = (ViewGroup) popupView.findViewById(R.id.fl_custom_bottom_option_menu);
                // Adds options.customView, which must be set on the builder's options before
                // create.
                customViewContainer.addView(options.customView);
                break;
            }
        }
    }

    /**
     * Settings collected by Builder. mode and style are fixed at construction.
     */
    public static class PopupOptions {
        public final int mode;

        public Context context;
        public ArrayList<PopupOption> items;
        public View customView;

        public boolean showDim = false;
        public final int style;

        public PopupOptions(Context context, int mode, int style, boolean showDim) {
            this.context = context;
            this.mode = mode;
            this.style = style;
            this.showDim = showDim;
        }

        /**
         * Null items are ignored. The list is created on the first add, so it stays null until an
         * option is added.
         */
        public final void addItem(PopupOption item) {
            if (null == item) {
                return;
            }
            if (null == items) {
                items = new ArrayList<>();
            }
            items.add(item);
        }

        /**
         * Number of header items so far, which is also the index the next header goes to.
         */
        public int headerCount = 0;

        public final void addHeaderItem(PopupOption item) {
            addItem(item);
            // Moves the just-added item from the end to index headerCount. Example: [A, B] plus
            // header H gives [H, A, B], and a second header H2 gives [H, H2, A, B].
            items.add(headerCount++, items.remove(items.size() - 1));
        }
    }

    /**
     * Compared against PopupOptions.style in build.
     */
    public static final int STYLE_FIXED_ICON_WIDTH = 1;

    /**
     * Class representing a element view of options
     */
    public static class PopupOption {
        public int iconRes;
        public int textRes;
        public int itemId;

        public DebouncedClickListener listener;

        /**
         * Private, so only PopupMenuView code, such as Builder, creates options.
         */
        private PopupOption(int iconRes,
                            int textRes,
                            int itemId,
                            DebouncedClickListener listener) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.listener = listener;
            this.itemId = itemId;
        }
    }

    /**
     * Inner class, so it reads and changes the enclosing menu's views and parentView directly.
     */
    public class PopupTransition extends ViewVisibilityAnimator<View> {
        public int contentOffset;

        public PopupTransition(View target) {
            super(target);

            // Measures with no size limit in either direction to get the menu's natural height.
            int parentWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            target.measure(parentWidthSpec, parentWidthSpec);
            // Example: a measured height of 300 and a shadow dimension of 20 give an offset of 280
            // pixels.
            int shadowHeight = target.getMeasuredHeight();

            // distance the menu slides down when hidden
            contentOffset = shadowHeight - target.getResources().
                    getDimensionPixelSize(R.dimen.bottom_popup_option_shadow_height);
        }

        @Override
        public Animator createShowAnimator(View target) {
            // Slides the content down by contentOffset in 250 ms. When the dim is visible, it
            // fades the dim to alpha 0 at the same time.
            if (null == dimView || dimView.getVisibility() != View.VISIBLE)
                return ObjectAnimator.ofFloat(contentContainer, "translationY", contentOffset)
                        .setDuration(250);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(contentContainer, "translationY", contentOffset);
            ObjectAnimator dimAnimator = ObjectAnimator.ofFloat(dimView, "alpha", 0.0f);

            animatorSet.playTogether(slideAnimator.setDuration(250),
                    dimAnimator.setDuration(250));
            return animatorSet;
        }

        @Override
        public Animator createHideAnimator(View target) {
            // Slides the content back to 0 in 250 ms, and fades a visible dim to alpha 1.
            if (null == dimView || dimView.getVisibility() != View.VISIBLE)
                return ObjectAnimator.ofFloat(contentContainer, "translationY", 0.0f)
                        .setDuration(250);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(contentContainer, "translationY", 0.0f);
            ObjectAnimator dimAnimator = ObjectAnimator.ofFloat(dimView, "alpha", 1.0f);

            animatorSet.playTogether(
                    slideAnimator.setDuration(250),
                    dimAnimator.setDuration(250));
            return animatorSet;
        }

        @Override
        public void onHiding() {
            // Adds the view only when attachTo set a container and the view has no parent yet, so
            // a repeated hide does not add it twice.
            if ((parentView != null) && (popupView.getParent() == null)) {
                // insert popup view
                CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                parentView.addView(popupView, lp);

                // keep hidden until the animation slides it in
                contentContainer.setTranslationY(contentOffset);
            }
        }

        @Override
        public void onShown() {
            // Detaches the menu and clears parentView. A later attachTo may then use any
            // container, and dismiss is a no-op until then.
            if (popupView != null && parentView != null) {
                parentView.removeView(popupView);
            }
            parentView = null;
        }
    }
}
