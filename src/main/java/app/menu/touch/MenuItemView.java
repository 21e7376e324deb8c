package app.menu.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One item of the floating action menu: its icon is the view's background and its title the
 * text shown on it.
 */
public class MenuItemView extends AppCompatTextView {

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()));
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setClickable(true);
    }

    public void setTitle(CharSequence title) {
        setText(title);
        setContentDescription(title);
    }
}
