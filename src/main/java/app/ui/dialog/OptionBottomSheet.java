/*
 * Shows file options in a bottom sheet with an optional header made of a title, subtitles,
 * thumbnail and badges. Callers fill a Builder, either directly or through create or createSimple.
 * build then constructs the dialog, applies the header fields and inflates one tappable row per
 * OptionItem into contentLayout. Each row holds its option id as its tag. A tap dismisses the
 * sheet and passes that id to clickListener. Rows whose ids PopupMenuView marks as header options
 * are placed above all other rows.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.RoundedRectImageView;
import com.skt.prod.cloud.model.FileData;

import app.fileoption.FileOptionHelper;
import app.fileoption.PopupMenuView;
import image.loader.ImageManager;
import app.util.CloudUtils;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.common.CollectionUtil;

import java.util.ArrayList;

/**
 * BottomSheetDialog를 사용하는 메뉴.
 */
public final class OptionBottomSheet extends BottomSheetDialog implements View.OnClickListener {

    public TextView titleView;
    public TextView subtitleView;
    public TextView subtitle2View;
    /**
     * Passed to ImageManager.loadFileThumbnail along with the thumbnail in create; nothing else
     * here sets it.
     */
    public ImageView overlayIcon;
    /**
     * setTitle hides this whole layout when the title is empty.
     */
    public View titleLayout;
    public RoundedRectImageView thumbnail;
    public ImageView badgeIcon;
    public ImageView newBadgeIcon;
    public LinearLayout contentLayout;
    /**
     * Receives the chosen option id after the sheet dismisses. build never assigns it, so set it
     * afterwards; while it is null, a tap only dismisses.
     */
    public OptionBottomSheet.OptionClickListener clickListener;

    /**
     * The constructor is private so that sheets come only from the Builder or the static
     * factories, which fill the header and rows left blank here.
     */
    private OptionBottomSheet(Context context) {
        super(context, R.style.OptionBottomSheetDialog);


        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, this lets the window draw under the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The layout must be set before the lookups below, because findViewById searches it and
        // the bottom-sheet container.
        this.setContentView(R.layout.view_option_bottom_sheet_dialog);


        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) this.findViewById(R.id.design_bottom_sheet));
        // A peek height equal to the screen height, together with skipping the collapsed state,
        // makes the sheet open fully and hide without stopping half way.
        behavior.setPeekHeight(CloudUtils.getScreenHeight(this.getContext()));
        behavior.setSkipCollapsed(true);

        titleLayout = this.findViewById(R.id.ll_title);
        thumbnail = this.findViewById(R.id.iv_thumbnail);
        overlayIcon = this.findViewById(R.id.iv_overlay_icon);
        titleView = this.findViewById(R.id.tv_title);
        subtitleView = this.findViewById(R.id.tv_subtitle);
        subtitle2View = this.findViewById(R.id.tv_subtitle2);
        contentLayout = this.findViewById(R.id.ll_content);
        badgeIcon = this.findViewById(R.id.iv_badge_icon);
        newBadgeIcon = this.findViewById(R.id.iv_new_badge);
    }


    /**
     * Builds the sheet for one file. dataTag must not be null, and neither may showBadge, because
     * unboxing a null Boolean throws. build() puts header options on top; the rest keep their order.
     */
    public static OptionBottomSheet create(Context context, String title, String subtitle, String subtitle2, Boolean showBadge, int[] optionIds, FileData dataTag) {
        // Only folders get the new badge, and only when getRemainingTime of the creation time is
        // below 86,400,000 ms, which is 24 × 60 × 60 × 1000.
        boolean newBadge = false;
        if (dataTag.isFolder()) {
            long remainTime = Utilities.getRemainingTime(dataTag.createdYmdt);
            if (remainTime < 86400000L) {
                //24시간 이내;
                newBadge = true;
            }
        }
        OptionBottomSheet.Builder builder = new Builder(context);
        builder.title = title;
        builder.subtitle = subtitle;
        builder.subtitle2 = subtitle2;
        builder.newBadge = newBadge;
        builder.favorite = dataTag.favoriteYn;
        // When showBadge is false, badgeRes stays 0 and build hides badgeIcon.
        if (showBadge) builder.badgeRes = CloudUtils.getBadgeIcon(dataTag);

        if (optionIds != null && optionIds.length > 0) {
            for (int itemId1 : optionIds) {
                // Icon and title are resolved with dataTag, so the same option id can look
                // different for different files.
                int iconRes = FileOptionHelper.getOptionIcon(itemId1, dataTag);
                int titleRes = FileOptionHelper.getOptionTitle(itemId1, dataTag);
                builder.addCustomItem(itemId1, iconRes, titleRes);
            }
        }

        OptionBottomSheet optionBottomSheet = builder.build();
        RoundedRectImageView thumbnail = optionBottomSheet.thumbnail;
        // build hid the thumbnail because no headerIconRes was set, so it is shown again here and
        // filled for this file.
        thumbnail.setVisibility(View.VISIBLE);

        // A subType of 2 shows a folder icon chosen by defaultType; any other value loads the
        // file's thumbnail with its overlay icon.
        if (dataTag.subType == 2) {
            thumbnail.setImageResource(CloudUtils.getFolderIcon(dataTag.defaultType));
        } else {
            ImageManager.loadFileThumbnail(thumbnail, optionBottomSheet.overlayIcon, dataTag);
        }

        return optionBottomSheet;
    }

    /**
     * This overload takes a String, so it does not replace Dialog.setTitle(CharSequence). A null
     * or empty title hides the whole titleLayout; otherwise the layout is shown with the text.
     */
    public void setTitle(String title) {
        if (!CharSequenceUtil.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    public final void setSubtitle(String subtitle) {
        // A null or empty subtitle hides the row so it takes no space; otherwise the row is shown
        // with the text.
        if (!CharSequenceUtil.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    public final void setSubtitle2(String subtitle2) {
        // Same rule as setSubtitle, applied to the second subtitle row.
        if (!CharSequenceUtil.isEmpty(subtitle2)) {
            subtitle2View.setVisibility(View.VISIBLE);
            subtitle2View.setText(subtitle2);
        } else {
            subtitle2View.setVisibility(View.GONE);
        }
    }

    public final void setFavorite(boolean favorite) {
        // This reads titleView's current text, so it must run after setTitle, which is the order
        // build uses. A false value leaves the title unchanged.
        if (favorite) {
            // the leading "I" is replaced by the favorite badge icon
            SpannableString text = new SpannableString(new StringBuilder("I").append(titleView.getText()).toString());

            Drawable vectorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_14_badge_favorites);
            // ImageSpan draws the drawable inside its bounds, so the bounds are set to its
            // intrinsic size to give the icon a nonzero area.
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());

            ImageSpan span = new ImageSpan(vectorDrawable, ImageSpan.ALIGN_BASELINE);
            // The span covers only index 0, the placeholder. EXCLUSIVE_EXCLUSIVE stops it from
            // growing when text is inserted at either edge.
            text.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the listener is notified. The tag is the boxed itemId that
        // build set on the row.
        this.dismiss();
        if (clickListener != null) {
            clickListener.onItemSelected(v, (Integer) v.getTag());
        }
    }


    /**
     * Builds a sheet with only a title and options. The option helpers get a null file here.
     * build() puts header options on top here too.
     */
    public static OptionBottomSheet createSimple(Context context, String title, int[] optionIds) {
        // No header icon, badges or thumbnail are set, so build keeps the thumbnail hidden and
        // only the title and rows show.
        OptionBottomSheet.Builder builder = new Builder(context);
        builder.title = title;
        builder.subtitle = null;
        builder.subtitle2 = null;
        builder.newBadge = false;
        builder.favorite = false;

        if (optionIds != null && optionIds.length > 0) {
            for (int itemId1 : optionIds) {
                int iconRes = FileOptionHelper.getOptionIcon(itemId1, null);
                int titleRes = FileOptionHelper.getOptionTitle(itemId1, null);
                builder.addCustomItem(itemId1, iconRes, titleRes);
            }
        }

        return builder.build();
    }

    /**
     * Holds one row's option id, icon and string resources, and whether it is enabled. The
     * three-argument constructor makes it enabled.
     */
    public static class OptionItem {
        public int itemId;
        public int iconRes;
        public int titleRes;
        public boolean enabled;

        public OptionItem(int itemId, int iconRes, int titleRes) {
            this.itemId = itemId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.enabled = true;
        }

        public OptionItem(int itemId, int iconRes, int titleRes, boolean enabled) {
            this.itemId = itemId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.enabled = enabled;
        }
    }

    /**
     * Receives the tapped row's view and the option id stored in its tag.
     */
    public interface OptionClickListener {
        void onItemSelected(View view, int itemId);
    }

    /**
     * Collects header values and rows. Each add method appends to items and returns the builder
     * for chaining. Each build call makes a new sheet from the same values.
     */
    public static class Builder {

        public Context context;

        public String title;
        public String subtitle;
        public String subtitle2;
        /**
         * The thumbnail is shown only when this is above 0.
         */
        public int headerIconRes;
        public int badgeRes = 0;
        /**
         * favorite and newBadge are boxed and are unboxed in build, so setting either to null
         * makes build throw.
         */
        public Boolean favorite = false;
        public Boolean newBadge = false;
        public final ArrayList<OptionBottomSheet.OptionItem> items = new ArrayList<>();


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Icon and title come from the one-argument helpers, so no file is consulted; items are
         * added in the given order.
         */
        public OptionBottomSheet.Builder addItems(int... itemId) {
            for (int id : itemId) {
                items.add(new OptionBottomSheet.OptionItem(id, FileOptionHelper.getOptionIcon(id), FileOptionHelper.getOptionTitle(id)));
            }
            return this;
        }

        public OptionBottomSheet.Builder addItem(int itemId) {
            items.add(new OptionBottomSheet.OptionItem(itemId, FileOptionHelper.getOptionIcon(itemId), FileOptionHelper.getOptionTitle(itemId)));
            return this;
        }

        public OptionBottomSheet.Builder addCustomItem(int itemId, @DrawableRes int iconRes, @StringRes int titleRes) {
            items.add(new OptionBottomSheet.OptionItem(itemId, iconRes, titleRes));
            return this;
        }

        /**
         * A false enabled value greys out the row, its icon and its title together in build.
         */
        public OptionBottomSheet.Builder addCustomItem(int itemId, @DrawableRes int iconRes, @StringRes int titleRes, boolean enabled) {
            items.add(new OptionBottomSheet.OptionItem(itemId, iconRes, titleRes, enabled));
            return this;
        }

        /**
         * The header fields are applied first, and favorite comes after the title because it
         * prefixes the title text. The rows follow.
         */
        public OptionBottomSheet build() {
            OptionBottomSheet optionBottomSheet = new OptionBottomSheet(context);
            optionBottomSheet.setTitle(title);
            optionBottomSheet.setSubtitle(subtitle);
            optionBottomSheet.setSubtitle2(subtitle2);

            if (headerIconRes > 0) {
                optionBottomSheet.thumbnail.setVisibility(View.VISIBLE);
                optionBottomSheet.thumbnail.setImageResource(headerIconRes);
            } else {
                optionBottomSheet.thumbnail.setVisibility(View.GONE);
            }

            if (newBadge) {
                optionBottomSheet.newBadgeIcon.setVisibility(View.VISIBLE);
            } else {
                optionBottomSheet.newBadgeIcon.setVisibility(View.GONE);
            }

            if (badgeRes > 0) {
                optionBottomSheet.badgeIcon.setVisibility(View.VISIBLE);
                optionBottomSheet.badgeIcon.setImageResource(badgeRes);
            } else {
                optionBottomSheet.badgeIcon.setVisibility(View.GONE);
            }

            optionBottomSheet.setFavorite(favorite);

            // An empty list adds no rows.
            if (!CollectionUtil.isEmpty(items)) {
                int headerRows = 0;
                for (OptionItem item : items) {
                    // Header option ids head the rows, whichever add method put them in the list.
                    boolean header = PopupMenuView.isHeaderOption(item.itemId);

                    int itemId = item.itemId;
                    int iconRes = item.iconRes;
                    int titleRes = item.titleRes;
                    boolean enabled = item.enabled;

                    // The row is inflated without being attached, so addView below decides its
                    // position while contentLayout still supplies its layout params.
                    View itemLayout = optionBottomSheet.getLayoutInflater().inflate(R.layout.view_option_bottom_sheet_item, optionBottomSheet.contentLayout, false);
                    itemLayout.setEnabled(enabled);
                    itemLayout.setOnClickListener(optionBottomSheet);
                    // onClick casts this tag back to Integer, so it must stay the boxed itemId.
                    itemLayout.setTag(itemId);

                    ImageView icon = itemLayout.findViewById(R.id.iv_icon);
                    icon.setEnabled(enabled);
                    icon.setImageResource(iconRes);

                    TextView title = itemLayout.findViewById(R.id.tv_title);
                    title.setEnabled(enabled);
                    title.setText(titleRes);

                    // Header rows go in at index headerRows, which then grows, and other rows are
                    // appended with -1. For example, items A, H1, B, H2, where H marks header ids,
                    // give [A], then [H1, A], then [H1, A, B], then [H1, H2, A, B], so headers
                    // keep their own order.
                    optionBottomSheet.contentLayout.addView(itemLayout, header ? headerRows++ : -1);
                }
            }

            return optionBottomSheet;
        }
    }
}
