package app.databinding;

import com.skt.prod.cloud.R;

/**
 * The app's styleable attribute arrays that custom views read with obtainStyledAttributes, by
 * index (see res/values/attrs_l3.xml for the order).
 */
public final class AppStyleable {
    private AppStyleable() {
    }

    public static final int[] SettingItemView = R.styleable.SettingItemView;
    public static final int[] RecyclerViewVerticalFastScroller = R.styleable.RecyclerViewVerticalFastScroller;
    public static final int[] RoundedRectImageView = R.styleable.RoundedRectImageView;
    public static final int[] ForegroundView = R.styleable.ForegroundView;
    public static final int[] ScrollDeterminableFrameLayout = R.styleable.ScrollDeterminableFrameLayout;
    public static final int[] CommonLabelTextView = R.styleable.CommonLabelTextView;
    public static final int[] GridFlowLayout = R.styleable.GridFlowLayout;
    public static final int[] ProgressView = R.styleable.ProgressView;
    public static final int[] GNBHeaderView = R.styleable.GNBHeaderView;
    public static final int[] PasswordLengthIndicatorView = R.styleable.PasswordLengthIndicatorView;
    public static final int[] NumberKeypadView = R.styleable.NumberKeypadView;
}
