/*
 * Draws an action-bar title in one of two modes, chosen by the mode field: a row of text cells
 * laid out by TitleStrip, or the titles of the pager adapter's last two pages, slid and faded by
 * AdjacentTitles as the pager scrolls. setPosition feeds scroll progress into whichever helper
 * matches the mode, and onDraw hands the canvas to that helper. Both helpers share the view's
 * TextPaint, textBounds buffer, colours, margins and the size cached in onMeasure, and shorten
 * text that is too wide with ellipsize. pushState and popState save one snapshot of mode, colours,
 * alignment and texts and later restore it.
 */
package com.skt.prod.cloud.activities.view.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.skt.prod.cloud.R;

import app.util2.ValidatorUtil;
import app.util.Utilities;
import app.pager.PageSkippingPagerAdapter;

import java.util.Arrays;
import java.util.Stack;

/**
 * Displays title.
 *
 * <p>Supports following modes</p>
 * <ul>
 * <li>MODE_NORMAL_SINGLE_PAGE: Text cells drawn in a row, aligned by {@link TitleAlign}</li>
 * <li>MODE_MULTI_PAGE: Titles of the last two pages of the pager adapter, moved along with the page scroll</li>
 * </ul>
 *
 */
public class TitleView extends View {
    /**
     * Values stored in mode; setMode, setText, setAlign, setPosition and onDraw all branch on
     * them.
     */
    private static final int MODE_NORMAL_SINGLE_PAGE = 0;
    private static final int MODE_MULTI_PAGE = 1;
    private static final String ELLIPSIS = "...";

    /**
     * When set, multi-page drawing with at most two pages slides the whole TitleStrip off to the
     * left instead of drawing the first adjacent title as plain text.
     */
    public boolean linearTitleDrawingOnRoot = false;
    public int textSize;
    /**
     * Opacity in 0..1 for highlighted cells; normalAlpha is used for the rest. Both are the floor
     * that color positioning raises toward full opacity.
     */
    public float selectedAlpha;
    public float normalAlpha;
    public int mode = 0;
    public int textOverlayColor;
    public int textColor = Color.WHITE;
    public EllipsisMode ellipsisMode = EllipsisMode.MIDDLE;
    /**
     * Horizontal distance one page's title moves over a full page scroll. It is also the spacing
     * between the two adjacent titles and part of the left-aligned start position.
     */
    public int pageWidth;
    public int startMargin;
    public int cellPadding;
    /**
     * Stands in for rightMarginView's width while that view reports a width of zero or less, such
     * as before it has been laid out.
     */
    public int fallbackWidth;
    /**
     * Copied from the View's measured size in onMeasure. TitleStrip compares it with its own
     * cached size to decide whether to lay its cells out again.
     */
    public int measuredWidth;
    public int measuredHeight;
    /**
     * Measured once in init with the initial text size, and used as the width reserved for the
     * ellipsis in both ellipsize modes.
     */
    public float ellipsisWidth;
    public AdjacentTitles adjacentTitles;
    public TitleStrip titleStrip;
    public TextPaint textPaint;
    public Rect textBounds;
    /**
     * Only its width is read, as the space kept free at the right edge. It must be set before the
     * first draw, because both drawing paths call getWidth on it.
     */
    public View rightMarginView;
    public PageSkippingPagerAdapter pagerAdapter;
    /** Reused buffer for per-character text widths. */
    public float[] charWidths;
    /**
     * Never holds more than one entry, because pushState returns early while the stack is
     * non-empty.
     */
    public Stack<SavedState> savedStates = new Stack<SavedState>();
    /**
     * When false, text is drawn in textColor as it is. When true, its alpha is worked out from the
     * scroll position.
     */
    public boolean enabledColorPositioning = true;

    public TitleView(Context context) {
        super(context);
        init(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Retrieve saved state count.
     */
    private int getSavedStackCount() {
        return savedStates.size();
    }

    /**
     * Clears every cell's highlight when a gesture ends, so no cell stays drawn at selectedAlpha.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // A cancelled gesture is consumed here without reaching the normal dispatch.
        if (action == android.view.MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < titleStrip.cells.length; i++) {
                titleStrip.cells[i].highlighted = false;
            }

            invalidate();
            return true;
        }

        boolean result = super.dispatchTouchEvent(event);
        // The highlight is cleared only after the normal dispatch has handled the release.
        if (action == android.view.MotionEvent.ACTION_UP) {
            for (int i = 0; i < titleStrip.cells.length; i++) {
                titleStrip.cells[i].highlighted = false;
            }

            invalidate();
        }

        return result;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any mode value other than the two constants draws nothing beyond the base View.
        if (mode == MODE_NORMAL_SINGLE_PAGE) {
            TitleStrip.draw(titleStrip, canvas);
        } else if (mode == MODE_MULTI_PAGE) {
            adjacentTitles.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached so that the drawing code can read the size without calling the getters, and so
        // that TitleStrip can spot a size change.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * Change align mode only if on MODE_NORMAL_SINGLE_PAGE
     */
    public void setAlign(TitleAlign align) {
        if (mode == MODE_NORMAL_SINGLE_PAGE) {
            if (titleStrip.align != align) {
                titleStrip.align = align;
                // Setting -1 never equals a real measured width, so the next TitleStrip.draw lays
                // the cells out again for the new alignment.
                titleStrip.measuredWidthCache = -1;
                titleStrip.getTitleView().invalidate();
            }
        }
    }

    public void setEllipsisMode(EllipsisMode mode) {
        if (ellipsisMode != mode) {
            ellipsisMode = mode;
            invalidate();
        }
    }

    public void setEnabledColorPositioning(boolean enabledColorPositioning) {
        this.enabledColorPositioning = enabledColorPositioning;
    }

    public void setLinearTitleDrawingOnRoot(boolean linearTitleDrawingOnRoot) {
        this.linearTitleDrawingOnRoot = linearTitleDrawingOnRoot;
    }

    /**
     * postInvalidate is used rather than invalidate, so the redraw can also be requested from a
     * thread other than the UI thread.
     */
    public void setMode(int mode) {
        if (this.mode == mode)
            return;
        this.mode = mode;

        // The multi-page root path dims the strip through setAlphaFraction. Resetting the alpha
        // here keeps the strip from staying faded after the switch back.
        if (mode == MODE_NORMAL_SINGLE_PAGE)
            titleStrip.setAlphaFraction(1.0f);

        postInvalidate();
    }

    public void setRightMarginView(View rightMarginView) {
        this.rightMarginView = rightMarginView;
    }

    /**
     * Set text of TitleStrip. Does nothing on MODE_MULTI_PAGE.
     */
    public void setText(String... texts) {
        if (texts == null || texts.length <= 0)
            return;

        boolean changed = false;
        if (mode == MODE_NORMAL_SINGLE_PAGE)
            changed = TitleStrip.setTexts(titleStrip, texts);

        // Redraws only when TitleStrip reports that at least one text actually changed.
        if (changed)
            invalidate();
    }

    /** Set title text color */
    public void setTextColor(int color) {
        if (this.textColor != color) {
            this.textColor = color;
            invalidate();
        }
    }

    /** Set text overlay color */
    public void setTextOverlayColor(int color) {
        if (this.textOverlayColor != color) {
            this.textOverlayColor = color;
            invalidate();
        }
    }

    public void setViewPagerAdapter(PageSkippingPagerAdapter adapter) {
        this.pagerAdapter = adapter;
    }

    /**
     * Push current state to the stack and switch to single page mode with white text.
     * Does nothing if a state is already pushed. Can be undone by calling
     * {@link #popState()}.
     *
     * <p>
     * Pushed information are drawing mode, text color, overlay color, color positioning flag,
     * align and texts.
     * </p>
     */
    public void pushState() {
        // Only one level is kept, so a second push before a pop is ignored and cannot overwrite
        // the first snapshot.
        if (getSavedStackCount() > 0)
            return;

        savedStates.push(new SavedState(mode, textColor, textOverlayColor, enabledColorPositioning, titleStrip.align, titleStrip.texts));
        // The setters run after the snapshot is taken, so the snapshot holds the values from
        // before the switch.
        setEnabledColorPositioning(false);
        setMode(MODE_NORMAL_SINGLE_PAGE);
        setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Pop state previously pushed by {@link #pushState()}. Does nothing if no
     * previously pushed state exists.
     */
    public void popState() {
        // Fields are assigned directly rather than through the setters, and the strip's alignment
        // and texts go through TitleStrip, which resets its layout cache if they differ.
        if (getSavedStackCount() > 0 && !this.savedStates.isEmpty()) {
            SavedState state = savedStates.pop();
            mode = state.mode;
            textColor = state.textColor;
            textOverlayColor = state.overlayColor;
            enabledColorPositioning = state.enabledColorPositioning;
            TitleStrip.setAlign(titleStrip, state.align);
            TitleStrip.setTexts(titleStrip, state.texts);

            invalidate();
        }
    }

    /**
     * Set title and its alpha position with respect to selecting page.
     * <p>
     * Ojbect changes depending on mode.
     * <ul>
     * <li>MODE_NORMAL_SINGLE_PAGE: Update position and position offset of current page</li>
     * <li>MODE_MULTI_PAGE: Update page offset and fraction of current page</li>
     * </ul>
     * </p>
     *
     * @param position page position
     * @param positionOffset scroll position between 0 and 1.0
     * @param requestLayout true to redraw the view
     */
    public void setPosition(int position, float positionOffset, boolean requestLayout) {
        // positionIndex and positionOffset drive the per-cell alpha in TitleStrip.draw. pageOffset
        // and fraction drive the slide and fade in AdjacentTitles.draw.
        if (mode == MODE_NORMAL_SINGLE_PAGE) {
            titleStrip.positionIndex = position;
            titleStrip.positionOffset = positionOffset;
        } else if (mode == MODE_MULTI_PAGE) {
            adjacentTitles.pageOffset = position;
            adjacentTitles.fraction = positionOffset;
        }

        if (requestLayout) {
            postInvalidate();
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Values are read by position in the R.styleable.TitleView array, with the given
            // defaults for attributes that are absent. Without attrs the fields keep their Java
            // defaults, so textSize stays 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            textColor = a.getColor(5, Color.WHITE);
            normalAlpha = a.getFloat(2, 0.0f);
            selectedAlpha = a.getFloat(3, 0.5f);
            cellPadding = a.getDimensionPixelSize(6, 0);
            startMargin = a.getDimensionPixelSize(0, 0);
            fallbackWidth = a.getDimensionPixelSize(4, 0);
            pageWidth = a.getDimensionPixelSize(1, 0);
            textSize = a.getDimensionPixelSize(7, 10);
            a.recycle();
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // With centred alignment, the x passed to drawText is the middle of the text. Both drawing
        // paths rely on this by passing a cell's centre or a left edge plus half the text width.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
        titleStrip = new TitleStrip();
        adjacentTitles = new AdjacentTitles();
        ellipsisWidth = textPaint.measureText(ELLIPSIS);

        // Sized to match ellipsize, which cuts any text longer than 256 characters down to 200
        // before filling this buffer.
        charWidths = new float[256];
    }

    public static enum TitleAlign {
        LEFT, CENTER, RIGHT;
    }

    public static enum EllipsisMode {
        MIDDLE, END;
    }

    /**
     * Highlightable rectangular area on TitleView. Holds itself bounds and
     * attribute data.
     */
    public static class TextCell {
        public String text;
        /**
         * Picks selectedAlpha over normalAlpha when drawn. It is cleared in dispatchTouchEvent.
         */
        public boolean highlighted;
        /**
         * For cells after the first, true keeps the vertical offset at 0 instead of centring the
         * cell against the text metrics.
         */
        public boolean centered;
        public Rect bounds;

        public TextCell() {
            bounds = new Rect();
        }
    }

    /**
     * Saved state used for {@link TitleView#pushState()}.
     */
    public static class SavedState {
        public final int mode;
        public final int textColor;
        public final int overlayColor;
        public final boolean enabledColorPositioning;
        public final TitleAlign align;
        public final String[] texts;

        public SavedState(int mode, int color, int overlayColor, boolean enabledColorPositioning, TitleAlign align, String[] texts) {
            this.mode = mode;
            this.textColor = color;
            this.overlayColor = overlayColor;
            this.enabledColorPositioning = enabledColorPositioning;
            this.align = align;

            // The copy matters because TitleStrip.setTexts writes into strip.texts in place when
            // the length is unchanged, which would otherwise change the saved titles as well.
            this.texts = Arrays.copyOf(texts, texts.length);
        }
    }

    /**
     * Draws the titles of the pages at count-2 and count-1. It places and fades them by how far
     * the scroll position, pageOffset plus fraction, is from the last page.
     */
    public class AdjacentTitles {
        public int pageOffset;
        public float fraction;

        public final void draw(Canvas canvas) {
            for (int i = 0; i < 2; ++i) {
                String title = null;
                int count = pagerAdapter.getCount();
                // With i equal to 0 this is the second-to-last page, and with i equal to 1 it is
                // the last page. A count under 2 makes the first position negative, so it is
                // skipped.
                int position = count - (2 - i);
                if (position >= 0 && position < count) {
                    CharSequence name = pagerAdapter.getPageTitle(position);
                    if (name != null)
                        title = name.toString();
                }

                if (title == null)
                    continue;

                // In this branch the fetched title only decides whether anything is drawn. What
                // appears is the TitleStrip, shifted left by pageWidth times the scroll progress
                // and faded toward transparent.
                if (linearTitleDrawingOnRoot && pagerAdapter.getCount() <= 2 && i == 0) {
                    // For RootView
                    float fraction = AdjacentTitles.this.fraction + pageOffset;

                    canvas.save();
                    canvas.translate(-pageWidth * fraction, 0);
                    titleStrip.setAlphaFraction(1.0f - fraction);
                    TitleStrip.draw(titleStrip, canvas);
                    canvas.restore();
                } else {
                    // Distance, in pages, of the scroll position from the last page. For count 3,
                    // pageOffset 1 and fraction 0.5 this gives 2 - 1.5 = 0.5, so the first title
                    // starts at pageWidth*0.5 + startMargin and the second one a pageWidth further
                    // right.
                    float fraction = pagerAdapter.getCount() - 1 - (AdjacentTitles.this.fraction + pageOffset);

                    int left = (int) (pageWidth * fraction);
                    left = i == 0 ? left + startMargin : left + startMargin + pageWidth;

                    textPaint.getTextBounds(title, 0, title.length(), textBounds);

                    int width = rightMarginView.getWidth() > 0 ? rightMarginView.getWidth() : fallbackWidth;
                    // Space from the title's left edge to the right margin. Text wider than this
                    // is shortened by ellipsize in the current ellipsisMode.
                    int limit = measuredWidth - left - width;

                    if (textBounds.width() > limit) {
                        title = ellipsize(limit, title);
                        textPaint.getTextBounds(title, 0, title.length(), textBounds);
                    }

                    float alphaFraction = 0.0f;
                    int color;
                    if (!enabledColorPositioning) {
                        color = textColor;
                    } else {
                        // Taking the 0.5 example above, both titles get alpha 0.5. On the last
                        // page (pageOffset = count-1, fraction 0) the first title gets 0 and the
                        // second gets 1, so it is fully opaque.
                        alphaFraction = pagerAdapter.getCount() - 1 - (AdjacentTitles.this.fraction + pageOffset);
                        if (i != 0)
                            alphaFraction = 1 - alphaFraction;
                        // The fraction times 255 becomes the alpha byte, and the low 24 bits of
                        // textColor keep the RGB.
                        color = ((int) (alphaFraction * 255.0f) << 24) | (textColor & 0x00FFFFFF);
                    }

                    textPaint.setColor(color);
                    // Converts the left edge into the centre x that the CENTER-aligned paint
                    // expects.
                    left += textBounds.width() / 2;

                    // ascent is negative, so (height - descent - ascent) / 2 puts the baseline
                    // where the text block is centred vertically in the view.
                    float baseline = (measuredHeight - textPaint.descent() - textPaint.ascent()) / 2;
                    canvas.drawText(title, left, baseline, textPaint);

                    // An overlay colour of 0 means no second pass. Otherwise the same text is
                    // drawn again on top in that colour.
                    if (textOverlayColor != 0) {
                        textPaint.setColor(textOverlayColor);
                        canvas.drawText(title, left, baseline, textPaint);
                    }
                }
            }
        }
    }

    /**
     * Lays out one text cell per entry of texts in a horizontal row and draws them. The layout is
     * cached against the view size and rebuilt after a size, text or alignment change.
     */
    public class TitleStrip {
        public int positionIndex;
        public float positionOffset;
        /**
         * Set to -1 to force a layout on the next draw. draw compares it with the view's
         * measuredWidth.
         */
        public int measuredWidthCache = -1;
        public int measuredHeightCache = -1;
        public TitleAlign align = TitleAlign.LEFT;
        /**
         * Extra multiplier on every cell's alpha, kept in 0..1 by setAlphaFraction.
         */
        public float alpha = 1.0f;
        public TextCell[] cells;
        public String[] texts;

        public TitleStrip() {
            // Starts with two empty slots. setTexts replaces both arrays when a different number
            // of texts arrives.
            texts = new String[2];
            cells = createCells(2);
        }

        public final TextCell[] createCells(int length) {
            TextCell[] cells = new TextCell[length];
            for (int i = 0; i < length; ++i)
                cells[i] = new TextCell();
            return cells;
        }

        private TitleView getTitleView() {
            return TitleView.this;
        }

        public final void setAlphaFraction(float fraction) {
            this.alpha = Utilities.clamp(0.0f, 1.0f, fraction);
        }

        public static void setAlign(TitleStrip strip, TitleAlign align) {
            if (strip.align != align) {
                strip.align = align;
                strip.measuredWidthCache = -1;
                strip.getTitleView().invalidate();
            }
        }

        /**
         * Set text to cells
         *
         * @returns true if there's any modification. false otherwise.
         */
        public static boolean setTexts(TitleStrip strip, String[] texts) {
            boolean diff = false;

            // check if cells needs to be updated
            if (strip.texts.length != texts.length) {
                // A length change also replaces the cells, so old highlight and bounds state is
                // dropped, and every non-null new text then differs from the fresh null slots.
                strip.texts = new String[texts.length];
                strip.cells = strip.createCells(texts.length);
            }

            for (int i = 0; i < texts.length; ++i) {
                // Slots are compared one by one, so equal texts leave diff false and the cached
                // layout stays in place.
                if (!ValidatorUtil.equalsNullSafe(texts[i], strip.texts[i])) {
                    strip.texts[i] = texts[i];
                    diff = true;
                }
            }

            if (diff) {
                strip.measuredWidthCache = -1;
                strip.measuredHeightCache = -1;
            }

            return diff;
        }

        public static void draw(TitleStrip strip, Canvas canvas) {
            TitleView view = strip.getTitleView();

            // re-measure if not cached
            if (view.measuredWidth != strip.measuredWidthCache || view.measuredHeight != strip.measuredHeightCache) {
                // The fallback width is used while the margin view has not been measured.
                int rightMarginWidth = strip.getTitleView().rightMarginView.getWidth();
                if (rightMarginWidth <= 0)
                    rightMarginWidth = getFallbackWidth(strip.getTitleView());

                // Width one text may take before it is shortened. For example, 1080 - 48 - 144 -
                // 2*16 gives 856.
                int availableWidth = strip.getTitleView().measuredWidth - strip.getTitleView().startMargin - rightMarginWidth - strip.getTitleView().cellPadding * 2;
                int textTotalWidth = 0;
                for (int i = 0; i < strip.texts.length; ++i) {
                    String text = strip.texts[i];
                    if (text == null) {
                        strip.cells[i].text = null;
                        // A null text gets empty bounds and is not drawn, but the next cell is
                        // still placed after its right edge.
                        strip.cells[i].bounds.setEmpty();
                        continue;
                    }

                    strip.cells[i].text = text;
                    strip.getTitleView().textPaint.getTextBounds(text, 0, text.length(), strip.getTitleView().textBounds);

                    int width = strip.getTitleView().textBounds.width();
                    int height = strip.getTitleView().textBounds.height();
                    if (width > availableWidth) {
                        strip.cells[i].text = ellipsizeText(strip.getTitleView(), availableWidth, text);

                        strip.getTitleView().textPaint.getTextBounds(strip.cells[i].text, 0, strip.cells[i].text.length(), strip.getTitleView().textBounds);
                        width = strip.getTitleView().textBounds.width();
                    }

                    // measure text bounds to create highlightable rect bounds
                    strip.cells[i].bounds.set(0, 0, width + strip.getTitleView().cellPadding * 2, height + strip.getTitleView().cellPadding * 2);
                    // Each cell is its text size plus cellPadding on every side. The widths are
                    // summed to align the row as a whole.
                    textTotalWidth += strip.cells[i].bounds.width();
                }

                // CENTER centres the whole row in the view. LEFT starts after startMargin and
                // pageWidth, pulled back by one padding so the text itself lines up there. RIGHT
                // ends the row at the margin view's left edge.
                int x;
                if (strip.align == TitleAlign.CENTER) {
                    x = (strip.getTitleView().measuredWidth - textTotalWidth) / 2;
                } else if (strip.align == TitleAlign.LEFT) {
                    x = strip.getTitleView().startMargin + strip.getTitleView().pageWidth - strip.getTitleView().cellPadding;
                } else if (strip.align == TitleAlign.RIGHT) {
                    x = strip.getTitleView().measuredWidth - strip.getTitleView().rightMarginView.getWidth() - textTotalWidth;
                } else
                    x = 0;

                // Bounds were reset to start at 0,0 above, so these offsets give absolute
                // positions. The vertical term centres the cell using the paint's ascent and
                // descent.
                strip.cells[0].bounds.offset(x, (int) ((strip.getTitleView().measuredHeight - strip.cells[0].bounds.height() - strip.getTitleView().textPaint.ascent() - strip.getTitleView().textPaint.descent()) / 2));

                // Each cell begins at the previous cell's right edge, so the cells sit side by
                // side with no gap beyond their padding.
                for (int i = 1; i < strip.cells.length; ++i) {
                    strip.cells[i].bounds.offset(
                            strip.cells[i - 1].bounds.right,
                            strip.cells[i].centered ? 0 : (int) ((strip.getTitleView().measuredHeight - strip.cells[i].bounds.height() - strip.getTitleView().textPaint.ascent() - strip.getTitleView().textPaint.descent()) / 2));
                }

                // Recorded only after a full layout, so a later size change is detected by
                // comparing with these values.
                strip.measuredWidthCache = view.measuredWidth;
                strip.measuredHeightCache = view.measuredHeight;
            }

            for (int i = 0; i < strip.cells.length; ++i) {
                String text = strip.cells[i].text;
                if (text == null)
                    continue;

                // This is the alpha for a cell outside the two pages being scrolled between, and
                // the floor for the two cells that are.
                float alphaFraction = strip.cells[i].highlighted ? strip.getTitleView().selectedAlpha : strip.getTitleView().normalAlpha;

                int color;
                if (!isEnabledColorPositioning(strip.getTitleView())) {
                    color = strip.getTitleView().textColor;
                } else {
                    // The cell at positionIndex fades out as positionOffset grows, and the next
                    // cell fades in. With alphaFraction 0 and an offset of 0.25, the alphas are
                    // 0.75 and 0.25, which become bytes 191 and 63.
                    if (i < strip.positionIndex || i > strip.positionIndex + 1)
                        color = ((int) (alphaFraction * 255.0f) << 24) | (strip.getTitleView().textColor & 0x00FFFFFF);
                    else if (i == strip.positionIndex) {
                        color = ((int) ((alphaFraction + (1.0f - alphaFraction) * (1.0f - strip.positionOffset)) * 255.0f) << 24) | (strip.getTitleView().textColor & 0x00FFFFFF);
                    } else {
                        color = ((int) ((alphaFraction + (1.0f - alphaFraction) * strip.positionOffset) * 255.0f) << 24) | (strip.getTitleView().textColor & 0x00FFFFFF);
                    }
                }

                // Applies the strip-wide fade on top of the per-cell alpha. For example, alpha 200
                // with strip alpha 0.5 gives 100.
                if (strip.alpha < 1.0f) {
                    color = ColorUtils.setAlphaComponent(color, (int) (Color.alpha(color) * strip.alpha));
                }

                strip.getTitleView().textPaint.setColor(color);
                // The centre of the bounds is passed as both x and the baseline y, and the paint's
                // CENTER alignment centres the text horizontally.
                canvas.drawText(text, strip.cells[i].bounds.centerX(), strip.cells[i].bounds.centerY(),
                        strip.getTitleView().textPaint);

                if (strip.getTitleView().textOverlayColor != 0) {
                    strip.getTitleView().textPaint.setColor(strip.getTitleView().textOverlayColor);
                    canvas.drawText(text,
                            strip.cells[i].bounds.centerX(), strip.cells[i].bounds.centerY(),
                            strip.getTitleView().textPaint);
                }
            }
        }
    }

    /**
     * Shortens text so it fits maxWidth with an ellipsis. MIDDLE keeps a head and a tail of about
     * equal width, and END keeps the head only.
     */
    public final String ellipsize(int maxWidth, String text) {
        // Keeps the first and last 100 characters so that the widths fit in the 256-slot
        // charWidths buffer.
        if (text.length() > 256)
            text = text.substring(0, 100) + text.substring(text.length() - 100, text.length());

        textPaint.getTextWidths(text, charWidths);

        if (ellipsisMode == EllipsisMode.MIDDLE) {
            // Each side gets half of the width left after the ellipsis. For maxWidth 100 and
            // ellipsisWidth 12, this gives 50 - 6 = 44.
            int halfLimit = maxWidth / 2 - (int) (ellipsisWidth / 2);

            int index = 0;
            int measuredWidth = 0;
            // Counts the leading characters whose running width stays within halfLimit. With ten
            // characters 10 wide each, it stops at index 4, where the width reaches 50, and keeps
            // "abcd".
            while (index < text.length()) {
                measuredWidth += charWidths[index];
                if (measuredWidth > halfLimit)
                    break;
                index++;
            }

            // the head is dropped when the loop ran through the whole text
            int end = index < text.length() ? index : 0;

            // Same scan from the end. It stops at the first character that doesn't fit, and the
            // tail starts after it. In the example above, index stops at 5 and the tail is the
            // last four characters, giving a result of four characters, the ellipsis and four
            // more.
            index = text.length() - 1;
            int len = index;
            measuredWidth = 0;
            while (index >= 0) {
                measuredWidth += charWidths[index];
                if (measuredWidth > halfLimit)
                    break;
                index--;
            }

            int start;
            // If the whole text fits from the end, start is 0 and the full text follows the
            // ellipsis. A zero-width character just after the break is skipped as well, so the
            // tail does not begin with it.
            if (index < 0)
                start = 0;
            else if (index + 1 <= len && charWidths[index + 1] == 0)
                start = index + 2;
            else
                start = index + 1;

            return text.substring(0, end).concat(ELLIPSIS).concat(text.substring(start));
        } else {
            // Index of the last character that fits in maxWidth. The loop then steps back over
            // trailing characters until their width exceeds ellipsisWidth, making room for the
            // ellipsis.
            int index = textPaint.breakText(text, true, maxWidth, null) - 1;
            int measuredWidth = 0;
            while (index >= 0) {
                measuredWidth += charWidths[index];
                if (measuredWidth > ellipsisWidth)
                    break;

                index--;
            }

            // Example: ten characters 10 wide, maxWidth 55 and ellipsisWidth 12. breakText fits 5
            // characters, the walk stops at index 3, and the result is "abc..." with width 42. The
            // max() call covers index -1.
            return text.substring(0, Math.max(index, 0)).concat(ELLIPSIS);
        }
    }

    public static int getFallbackWidth(TitleView view) {
        return view.fallbackWidth;
    }

    /**
     * Static wrappers so that TitleStrip's static draw can reach the view's ellipsize,
     * fallbackWidth and enabledColorPositioning through a view reference.
     */
    public static String ellipsizeText(TitleView view, int maxWidth, String text) {
        return view.ellipsize(maxWidth, text);
    }

    public static boolean isEnabledColorPositioning(TitleView view) {
        return view.enabledColorPositioning;
    }
}
