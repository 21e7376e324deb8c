/*
 * A frame layout that keeps the width FrameLayout measures but reports Integer.MAX_VALUE as its
 * measured height.
 */
package app.media.cache;

import android.content.Context;
import android.widget.FrameLayout;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

public class ThumbnailFrameLayout extends FrameLayout {

    public ThumbnailFrameLayout(TorvoTroView torvoTroView, Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Integer.MAX_VALUE);
    }
}
