/*
 * A custom action bar that inflates its own layout and then owns its left button, a row of
 * right-side buttons, a title and a shadow. It paints its background, overlay and bottom line
 * itself from a shared ColorState before its children draw. Colour changes go through one reusable
 * ColorAnimator, which blends pairs of colours with interpolateColors. Its height is fixed in
 * onMeasure as bar height plus optional shadow, and onLayout places the inflated root to match.
 * Buttons added later pick up the current icon overlay colour, and a light background colour makes
 * new text buttons use dark text.
 */
package com.skt.prod.cloud.activities.view.actionbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.CloudCheckBox;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.AppContext;
import app.util2.ValidatorUtil;
import cloud.app.lib.data.tuple.Triple;
import app.startup.BaseCloudApplication;
import app.util.Utilities;
import app.actionbar.anim.ActionBarAnimatorAdapter;
import app.actionbar.anim.ActionBarUpdater;
import app.anim.fade.FadeAnimator;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * FrameLayout whose child views come from R.layout.view_actionbar and whose background is painted
 * by ColorState in dispatchDraw rather than by a background drawable.
 */
public class TActionBar extends FrameLayout {

    /**
     * Pixel sizes kept by measure and read by drawing: actionBarWidth and totalHeight are set in
     * onMeasure, and baseHeight and shadowHeight come from dimension resources in init.
     */
    public int shadowHeight, actionBarWidth, totalHeight, baseHeight;
    public int bottomLineHeight, bottomLineColor;

    public boolean shadowEnabled = true;

    public FadeAnimator shadowHelper;
    public ColorAnimator colorAnimator;
    public View rootView, container, shadowView;
    public ImageButton leftButton;
    public LinearLayout rightButtonContainer;
    public TitleView titleView;

    /**
     * Shared colour state read by dispatchDraw, addImageButton and ColorAnimator, and written by
     * the colour setters.
     */
    public ColorState colorState;

    /**
     * Called from both constructors, so every field used by drawing, layout and the button helpers
     * is set before the view is first measured.
     */
    public final void init(final Context context) {
        setClipToPadding(false);

        // inflate actionbar
        LayoutInflater in = LayoutInflater.from(context);
        // Attaches the inflated layout to this view, so the lookups below search this bar's own
        // children.
        View root = in.inflate(R.layout.view_actionbar, this, true);

        // get child views
        rootView = root.findViewById(R.id.fl_view_actionbar_root);
        container = root.findViewById(R.id.ll_actionbar_container);
        leftButton = (ImageButton) root.findViewById(R.id.btn_view_actionbar_left);
        rightButtonContainer = (LinearLayout) root.findViewById(R.id.ll_view_actionbar_right_button_container);
        titleView = (TitleView) root.findViewById(R.id.tv_view_actionbar_title);
        // Links the title to the right-hand button row so that TitleView can account for that row.
        titleView.setRightMarginView(rightButtonContainer);

        shadowView = root.findViewById(R.id.v_view_actionbar_shadow);

        // The shadow starts hidden or shown according to FadeAnimator's own handling of the false
        // flag; onDetachedFromWindow cancels it.
        shadowHelper = new FadeAnimator(shadowView, false);
        colorState = new ColorState();

        Resources res = CloudApplication.getInstance().getResources();

        baseHeight = res.getDimensionPixelSize(R.dimen.actionbar_height);
        bottomLineHeight = res.getDimensionPixelSize(R.dimen.dp_1);
        shadowHeight = res.getDimensionPixelSize(R.dimen.actionbar_shadow_height);

        Utilities.getStatusBarHeight();

        // bottom line color
        bottomLineColor = ContextCompat.getColor((BaseCloudApplication) AppContext.application, R.color.gray_12);

        // Returning true while the bar content is visible consumes every touch on the bar's own
        // area, so the touch does not reach views underneath.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return container.getVisibility() == View.VISIBLE;
            }
        });
    }

    public TActionBar(Context context) {
        super(context);
        init(context);
    }

    public TActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The hand-painted background is skipped while the container is hidden, and it is drawn
        // before super so that child views appear on top of it.
        if (container.getVisibility() == View.VISIBLE) {
            colorState.drawState(canvas);
        }
        super.dispatchDraw(canvas);
    }

    public void clearButtons() {
        // Removes every button added by the add methods below; the left button and the title are
        // untouched.
        rightButtonContainer.removeAllViews();
    }

    public View addTextButtonFromResource(int textResId, OnClickListener listener) {
        // Resource ids of zero or below are treated as "no button" and give null, and nothing is
        // added.
        if (textResId <= 0) {
            return null;
        }
        Resources res = CloudApplication.getInstance().getResources();
        String msg = res.getText(textResId).toString();
        return addTextButtonWithText(msg, listener);
    }

    public View addTextButtonWithText(String text, OnClickListener listener) {

        // empty text is forbidden
        if (ValidatorUtil.isEmpty(text)) {
            // An empty label adds nothing and returns null, so callers must check for null.
            return null;
        }

        LayoutInflater in = LayoutInflater.from(getContext());
        View root = in.inflate(R.layout.view_actionbar_text_button, rightButtonContainer, false);

        // add into current container
        rightButtonContainer.addView(root);

        TextView tv = (TextView) root.findViewById(R.id.tv_view_actionbar_text_button);
        tv.setText(text);
        // The layout's white reads on a dark bar; a light one (the pickers' orange) takes black.
        if (Color.luminance(colorState.backgroundColor) > 0.18f) {
            // Color.luminance runs from 0 for black to 1 for white, so a plain black background
            // (0.0) keeps the layout's colour and a plain white one (1.0) switches to the black
            // selector.
            tv.setTextColor(ContextCompat.getColorStateList(getContext(), R.drawable.appbar_right_text_button_text_color_black_selector));
        }
        tv.setOnClickListener(listener);

        return root;
    }

    public View addTextButton(int textResId, int textColorResId, OnClickListener listener) {
        LayoutInflater in = LayoutInflater.from(getContext());
        View root = in.inflate(R.layout.view_actionbar_text_button, rightButtonContainer, false);

        // add into current container
        rightButtonContainer.addView(root);

        TextView tv = (TextView) root.findViewById(R.id.tv_view_actionbar_text_button);
        tv.setText(textResId);
        // A textColorResId of -1 keeps the colour from the layout; unlike the other helpers, this
        // one makes no checks on the id or on empty text.
        if (textColorResId != -1) {
            tv.setTextColor(ContextCompat.getColorStateList(getContext(), textColorResId));
        }
        tv.setOnClickListener(listener);

        return root;
    }

    /**
     * Adds a label plus checkbox to the right row; returns null for empty text, otherwise the
     * clickable row, its label and its checkbox.
     */
    public Triple<View, TextView, CloudCheckBox> addTextCheckButton(String text, final CompoundButton.OnCheckedChangeListener listener) {
        if (ValidatorUtil.isEmpty(text)) {
            return null;
        }

        LayoutInflater in = LayoutInflater.from(getContext());
        // The inflated layout is added to rightButtonContainer explicitly, so the returned root is
        // the new button and the lookups below search only that button.
        View root = in.inflate(R.layout.view_actionbar_text_check_button, rightButtonContainer, false);
        // Added before the lookups, so a failed cast below would still leave the button in the
        // row.
        rightButtonContainer.addView(root);

        // get views
        TextView tv = (TextView) root.findViewById(R.id.tv_view_actionbar_text_check_button);
        final CloudCheckBox cb = (CloudCheckBox) root.findViewById(R.id.cb_view_actionbar_text_check_button);
        tv.setText(text);
        cb.setOnCheckedChangeListener(listener);

        // click event
        View container = root.findViewById(R.id.ll_view_actionbar_text_check_button);
        // The local container shadows the field of the same name; clicks anywhere on this row
        // toggle the checkbox.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own click already plays a sound, so the checkbox's sound is muted for
                // the forwarded performClick and its earlier setting is put back afterwards.
                boolean soundEffectStatus = cb.isSoundEffectsEnabled();
                cb.setSoundEffectsEnabled(false);
                cb.performClick();
                cb.setSoundEffectsEnabled(soundEffectStatus);
            }
        });

        return new Triple<View, TextView, CloudCheckBox>(container, tv, cb);
    }

    public Triple<View, TextView, CloudCheckBox> addTextCheckButtonFromResource(int textResId, CompoundButton.OnCheckedChangeListener listener) {
        if (textResId <= 0) {
            return null;
        }
        Resources res = CloudApplication.getInstance().getResources();
        String msg = res.getString(textResId);
        return addTextCheckButton(msg, listener);
    }

    public ImageButton addImageButton(int imageResId, OnClickListener clickListener) {
        if (imageResId <= 0) {
            return null;
        }

        LayoutInflater in = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so that the returned view is the ImageButton itself,
        // ready for the cast.
        ImageButton imageButton = (ImageButton) in.inflate(R.layout.view_actionbar_image_button, rightButtonContainer, false);

        // apply current color filter
        if (colorState.iconOverlayEnabled && colorState.iconOverlayColor != 0) {
            // Only new buttons are tinted here; the filter applies only when the overlay is
            // enabled and the colour is non-zero.
            applyColorFilterOf(this, imageButton, colorState.iconOverlayColor);
        }
        rightButtonContainer.addView(imageButton);

        imageButton.setImageResource(imageResId);
        imageButton.setOnClickListener(clickListener);

        return imageButton;
    }

    public View addImageTextButton(int imageResId, int textResId, OnClickListener listener) {
        if (textResId <= 0) {
            return null;
        }

        String text = CloudApplication.getInstance().getResources().getText(textResId).toString();
        // The image id is checked only after the text has been loaded, so a valid text id with
        // imageResId of zero or below still returns null and adds nothing.
        if (imageResId <= 0 || ValidatorUtil.isEmpty(text)) {
            return null;
        }

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_actionbar_image_text_button, rightButtonContainer, false);
        rightButtonContainer.addView(rootView);

        TextView imageTextButton = (TextView) rootView.findViewById(R.id.tv_view_actionbar_image_text_button);
        imageTextButton.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
        imageTextButton.setText(text);

        rootView.findViewById(R.id.ll_view_actionbar_image_text_button).setOnClickListener(listener);
        return rootView;
    }

    public ImageButton setLeftImageButton(int imageResId, OnClickListener clickListener) {
        leftButton.setImageResource(imageResId);
        leftButton.setOnClickListener(clickListener);
        return leftButton;
    }

    public void clearLeftButton() {
        // A null bitmap clears the image, and a null listener stops clicks from acting.
        leftButton.setImageBitmap(null);
        leftButton.setOnClickListener(null);
    }

    public void refreshLayout() {
        requestLayout();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // TitleView wrapper implementations
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void setTitleText(String... text) {
        titleView.setText(text);
    }

    public void setTitleTextAlign(TitleView.TitleAlign align) {
        titleView.setAlign(align);
    }

    public void setTitleTextColor(int textColor) {
        titleView.setTextColor(textColor);
    }

    public void resetTitle() {
        // Only delegates to TitleView.popState; any stacking of title states lives in TitleView.
        titleView.popState();
    }

    public void restoreTitle() {
        titleView.pushState();
    }

    public void restoreColors() {

        // check current state
        if (colorState.overlayColor == 0 && colorState.pendingStatusColor == 0) {
            // Both colours at zero means nothing is left to undo, so no animation starts;
            // setupEndValues clears both back to zero.
            return;
        }

        // run reverse animation
        animateColors(colorState.overlayColor, colorState.pendingStatusColor, false);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Color apply / animation related operations
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void animateTo(int color) {
        // Passes the same colour for overlay and status bar, with the flag true, which in
        // configure means 300 ms from the current background towards the colour.
        animateColors(color, color, true);
    }

    /**
     * Reuses a single animator, so only one colour transition runs at a time.
     */
    public final void animateColors(int overlay, int pending, boolean invoke) {
        boolean alreadyExists = (colorAnimator != null);

        // make sure current animation stopped
        if (alreadyExists && colorAnimator.isRunning()) {
            // A running animation is cancelled before configure changes its start and end colours
            // and its duration.
            colorAnimator.cancel();
        }

        // create new animator
        if (colorAnimator == null) {
            colorAnimator = new ColorAnimator(overlay, pending, invoke);
        } else {
            colorAnimator.configure(overlay, pending, invoke);
        }

        // run animation
        colorAnimator.start();
    }

    /**
     * Stops the shadow fade and the colour animation so that neither keeps updating a detached
     * view.
     */
    @Override
    public void onDetachedFromWindow() {
        if (shadowHelper != null) {
            shadowHelper.cancel();
        }
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setStatusBarCoverColor(int color) {

        // if new color is different
        if (colorState.statusBarCoverColor != color) {
            // Only the stored value changes and a redraw is requested; drawState does not read
            // statusBarCoverColor.
            colorState.statusBarCoverColor = color;
            invalidate();
        }
    }

    public void setRootBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setBackgroundColors(int backColor) {

        // check color state
        if (colorState.backgroundColor == backColor) {
            // An unchanged colour returns early, so there is no redraw and statusBarColor is not
            // synced.
            return;
        }

        // set to colorState
        colorState.backgroundColor = backColor;
        // invoke view's redraw
        invalidate();

        // set for statusBar background
        setStatusBarColor(backColor);
    }

    /**
     * Stores the status bar colour for getStatusBarColor and for ColorAnimator.configure to
     * animate from.
     */
    private void setStatusBarColor(int color) {

        // if new color is different
        if (colorState.statusBarColor != color) {
            colorState.statusBarColor = color;

            invalidate();
        }
    }

    public void setShadowEnabled(boolean enabled) {
        if (enabled) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
        shadowEnabled = enabled;
    }

    /**
     * Tints the current left and right buttons and the title text right away, without changing
     * iconOverlayColor or iconOverlayEnabled.
     */
    public void setIconTextOverlayColor(int overlayColor) {
        setIconOverlayColorInternal(overlayColor);
        setTextOverlayColorInternal(overlayColor);
    }

    /**
     * Records the colour that addImageButton applies to later buttons; buttons already in the row
     * are not re-tinted by this method.
     */
    public void setIconOverlayColor(int overlayColor) {
        // same
        if (colorState.iconOverlayColor == overlayColor) {
            return;
        }

        colorState.iconOverlayColor = overlayColor;
        // A changed colour also turns the overlay on, but a repeated colour returns first and
        // leaves the enabled flag as it was.
        setIconOverlayColorEnabled(true);
    }

    public void setIconOverlayColorEnabled(boolean enabled) {
        // same
        if (colorState.iconOverlayEnabled == enabled) {
            return;
        }

        // set new overlay state
        colorState.iconOverlayEnabled = enabled;

        // clear overlayColor if user sets false
        if (!colorState.iconOverlayEnabled) {
            // Turning the overlay off clears filters only on the left button and on ImageButton
            // children of the right row; text paint filters stay.
            leftButton.clearColorFilter();
            int nChilds = rightButtonContainer.getChildCount();
            for (int i = 0; i < nChilds; ++i) {
                View v = rightButtonContainer.getChildAt(i);
                if (v instanceof ImageButton) {
                    ((ImageButton) v).clearColorFilter();
                }
            }
        }

        // redraw actionbar so that iconOverlayColor can be applied
        invalidate();
    }

    /**
     * Tints each current button through applyColorFilter, so ImageButton and TextView children
     * change and other view types do not.
     */
    private void setIconOverlayColorInternal(int overlayColor) {

        leftButton.setColorFilter(overlayColor);

        int nChilds = rightButtonContainer.getChildCount();
        for (int i = 0; i < nChilds; ++i) {
            View v = rightButtonContainer.getChildAt(i);
            applyColorFilter(v, overlayColor);
        }
    }

    private void setTextOverlayColorInternal(int overlayColor) {
        titleView.setTextOverlayColor(overlayColor);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Layout measure
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Follows FrameLayout's child placement but gives the inflated root a fixed height.
        int childCount = getChildCount();
        int parentLeft = getPaddingLeft();
        int parentRight = right - left - getPaddingRight();
        int parentTop = getPaddingTop();
        int parentBottom = bottom - top - getPaddingBottom();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            int gravity = lp.gravity;
            // A gravity of -1, the unset default, is treated as 0, which falls to the default
            // cases and places the child at its top-left margins.
            if (gravity == -1) {
                gravity = 0;
            }
            int absoluteGravity = Gravity.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
            // Horizontal gravity is resolved for layout direction, so START and END become left
            // and right; vertical gravity needs no resolving.
            int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            int childLeft;
            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft = (parentRight - parentLeft - width) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = parentRight - width - lp.rightMargin;
                    break;
                default:
                    childLeft = lp.leftMargin + parentLeft;
                    break;
            }

            int childTop;
            switch (verticalGravity) {
                case Gravity.CENTER_VERTICAL:
                    childTop = (parentBottom - parentTop - height) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                default:
                    childTop = lp.topMargin + parentTop;
                    break;
            }

            // root view is placed below the fake status bar
            if (child == rootView) {
                // The root ignores its measured height and vertical gravity: its top is the fake
                // status bar height, which is 0, and its bottom adds baseHeight and the shadow,
                // for example 0 + 168 + 12 = 180 px.
                int fakeStatusBarHeight = getFakeStatusBarHeight();
                child.layout(childLeft, fakeStatusBarHeight, width + childLeft,
                        baseHeight + fakeStatusBarHeight + getShadowHeight());
            } else {
                child.layout(childLeft, childTop, width + childLeft, height + childTop);
            }
        }

        // measure buttons which have not been measured yet
        int buttonCount = rightButtonContainer.getChildCount();
        // Uses the container size from its last layout as the upper bound for buttons added since
        // then.
        int containerWidth = rightButtonContainer.getWidth();
        int containerHeight = rightButtonContainer.getHeight();
        for (int i = 0; i < buttonCount; ++i) {
            View button = rightButtonContainer.getChildAt(i);
            // A button with zero measured width or height has not been measured, so it is measured
            // no larger than the container and the container is asked to lay out again.
            if (button.getMeasuredWidth() == 0 || button.getMeasuredHeight() == 0) {
                button.measure(MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.AT_MOST));
                rightButtonContainer.requestLayout();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height from super is replaced, so the bar's height comes only from these
        // fields and not from its children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        actionBarWidth = getMeasuredWidth();
        // For example 0 + 168 + 12 = 180 px with the shadow, or 168 px with the shadow disabled.
        totalHeight = getFakeStatusBarHeight() + baseHeight + getShadowHeight();
        // This only triggers when the sum is smaller than the fake status bar height, which keeps
        // the height from dropping below it.
        if (totalHeight < getFakeStatusBarHeight()) {
            totalHeight = getFakeStatusBarHeight();
        }
        setMeasuredDimension(actionBarWidth, totalHeight);
    }

    public int getOriginHeight() {
        return baseHeight;
    }

    public TitleView getTitleView() {
        return titleView;
    }

    public int getStatusBarColor() {
        return colorState.statusBarColor;
    }

    public void setBottomLineHeight(int height) {
        bottomLineHeight = height;
    }

    public int getFakeStatusBarHeight() {
        // Always 0, so every status-bar offset in layout, measure and drawing is zero.
        return 0;
    }

    /**
     * The shadow counts toward height only while enabled; setShadowEnabled also sets shadowView's
     * visibility to VISIBLE or GONE.
     */
    private int getShadowHeight() {
        return (shadowEnabled ? shadowHeight : 0);
    }

    /**
     * Inner class, so drawState can read the bar's width, heights and bottom line fields directly.
     */
    public class ColorState {

        /**
         * Extra colour drawn on top of the background; it is non-zero while a transition is
         * pending and is cleared to zero by setupEndValues.
         */
        public int overlayColor;
        /**
         * color filter applied to newly added image buttons, 0 for none
         */
        public int iconOverlayColor = 0;
        /**
         * Gates whether addImageButton tints new buttons; false by default.
         */
        public boolean iconOverlayEnabled;
        public int backgroundColor;
        public int statusBarCoverColor;
        public int pendingStatusColor;
        public int statusBarColor;

        /**
         * Paints in layers inside one save and restore, so the clips below do not affect the
         * children drawn after it.
         */
        public final void drawState(Canvas canvas) {
            canvas.save();

            // draw ActionBar background
            canvas.clipRect(0, 0, actionBarWidth, (totalHeight - getShadowHeight()));
            // The clip leaves out the shadow strip, so for totalHeight 180 and shadow 12 only rows
            // 0 to 168 are filled.
            canvas.drawColor(backgroundColor);

            // draw overlay color
            if (overlayColor != 0) {
                // A non-zero overlay is blended over the background, so its alpha decides how much
                // of the background shows through.
                canvas.drawColor(overlayColor);
            }

            // draw bottom line
            if (backgroundColor != 0 && bottomLineHeight > 0) {

                // set clip rect for bottom line
                canvas.clipRect(0,
                        (totalHeight - getShadowHeight()) - bottomLineHeight,
                        actionBarWidth, (totalHeight - getShadowHeight()));

                // draw bottom line
                canvas.drawColor(bottomLineColor);
            }

            // Removes both clips before super.dispatchDraw draws the children.
            canvas.restore();
        }
    }

    /**
     * Animates a fraction from 0 to 1; the ActionBarUpdater and ActionBarAnimatorAdapter listeners
     * receive this animator and the bar.
     */
    public class ColorAnimator extends ValueAnimator {

        /**
         * Index 0 and index 1 hold two colour channels; configure fills both ends for both
         * channels.
         */
        public final int[] startColors = new int[2];
        public final int[] endColors = new int[2];
        public boolean reverse;

        public ColorAnimator(int overlay, int pending, boolean reverse) {

            configure(overlay, pending, reverse);

            // Set once in the constructor; configure can then reset values and duration on each
            // reuse.
            setInterpolator(new DecelerateInterpolator());
            addUpdateListener(new ActionBarUpdater(this, TActionBar.this));
            addListener(new ActionBarAnimatorAdapter(this, TActionBar.this));
        }

        public final void configure(int overlay, int pending, boolean reverse) {
            this.reverse = reverse;
            if (reverse) {
                // True branch, used by animateTo: starts from the background (0 if the overlay is
                // 0) and ends at the target, taking 300 ms.
                startColors[0] = (overlay != 0) ? colorState.backgroundColor : 0;
                startColors[1] = overlay;
                endColors[0] = (pending != 0) ? colorState.statusBarColor : 0;
                endColors[1] = pending;

                setDuration(300);
            } else {
                // False branch, used by restoreColors: runs from the overlay back to the
                // background colour (0 if the overlay is 0), taking 210 ms.
                startColors[0] = overlay;
                startColors[1] = (overlay != 0) ? colorState.backgroundColor : 0;
                endColors[0] = pending;
                endColors[1] = (pending != 0) ? colorState.statusBarColor : 0;

                setDuration(210);
            }
            // Values run from 0 to 1 as a fraction, not as colours; the colour arrays are read
            // separately.
            setFloatValues(0.f, 1.f);
        }

        @Override
        public void setupEndValues() {
            // Zero in both fields is the "nothing applied" state that restoreColors returns early
            // on.
            colorState.overlayColor = 0;
            colorState.pendingStatusColor = 0;
        }
    }

    /**
     * Static access to the private shadow height, giving 0 while the shadow is disabled.
     */
    public static int shadowHeightOf(TActionBar actionbar) {
        return actionbar.getShadowHeight();
    }

    public static void applyColorFilterOf(TActionBar actionbar, View v, int overlayColor) {
        actionbar.applyColorFilter(v, overlayColor);
    }

    /**
     * Null and views that are neither ImageButton nor TextView are ignored.
     */
    public final void applyColorFilter(View v, int overlayColor) {
        if (v != null) {
            if (v instanceof ImageButton) {
                ImageButton ib = (ImageButton) v;
                ib.setColorFilter(overlayColor);
            } else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                // A paint filter does not trigger a redraw by itself, so invalidate follows;
                // SRC_ATOP keeps the glyph shapes and replaces their colour.
                tv.getPaint().setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP));
                tv.invalidate();
            }
        }
    }

    /**
     * Treats fraction as a position along the array: its whole part picks the pair of colours and
     * the rest blends them.
     */
    public final int interpolateColors(int[] colors, float fraction) {

        // empty or null args
        if (colors == null || colors.length <= 0) {
            // A null or empty array gives the gray_2 resource colour.
            return ContextCompat.getColor(getContext(), R.color.gray_2);
        }

        // impossible value
        if (colors.length < fraction || fraction < 0.f) {
            // A negative fraction, or one larger than the array length, gives the first colour.
            return colors[0];
        }

        // find range
        int lower = (int) Math.floor(fraction);
        // At the top index the pair is moved down one, so with 2 colours and fraction 1.0, lower
        // becomes 0 and upper 1 with a weight of 1, which gives colors[1].
        int upper = lower + 1;
        if (upper > colors.length - 1) {
            --lower;
            --upper;
        }

        // lower range...
        if (lower < 0) {
            // A single-colour array ends up with lower at -1 here and returns that colour.
            return colors[0];
        }

        // Despite the names, both arrays hold the channels in alpha, red, green, blue order,
        // matching Color.argb below.
        int r1g1b1a1[] = new int[]{
                Color.alpha(colors[lower]),
                Color.red(colors[lower]),
                Color.green(colors[lower]),
                Color.blue(colors[lower])
        };
        int r2g2b2a2[] = new int[]{
                Color.alpha(colors[upper]),
                Color.red(colors[upper]),
                Color.green(colors[upper]),
                Color.blue(colors[upper])
        };

        // interpolate ARGB each
        float inter = (fraction - lower);
        // Each channel moves the fraction's remainder of the way and is cast to int, which
        // truncates, so alpha 0 to 255 at 0.5 gives 127.
        for (int i = 0; i < 4; ++i) {
            r1g1b1a1[i] += (int) ((r2g2b2a2[i] - r1g1b1a1[i]) * inter);
        }

        return Color.argb(r1g1b1a1[0], r1g1b1a1[1], r1g1b1a1[2], r1g1b1a1[3]);
    }
}
