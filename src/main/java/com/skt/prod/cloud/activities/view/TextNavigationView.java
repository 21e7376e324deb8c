/*
 * Shows a vertical column of small centred labels, one per string, each with layout weight 1.
 * setTextList rebuilds the child views only when the new list differs from the stored one, element
 * by element. indexAt maps a point in global screen coordinates to the index of the label under
 * it, and getTextAt returns the string for that index.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.skt.prod.cloud.R;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class TextNavigationView extends LinearLayout {

    public final List<String> textList = new ArrayList<String>();

    public TextNavigationView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public TextNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public TextNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public String getTextAt(int position) {
        // List.get throws for an index out of range, so the -1 that indexAt returns when nothing
        // is hit must not be passed here.
        return this.textList.get(position);
    }

    public void setTextList(List<String> textList) {

        // The size check runs first, so the element comparison below only happens for lists of
        // equal length. An identical list returns without touching the child views.
        boolean isEqual = this.textList.size() == textList.size();

        if (isEqual) {
            for (int i = 0; i < this.textList.size(); i++) {
                if (! this.textList.get(i).equals(textList.get(i))) {
                    isEqual = false;
                    break;
                }
            }
        }

        if (isEqual) {
            return;
        }

        // The strings are copied into the owned list, so later changes to the caller's list do not
        // affect what is shown.
        this.textList.clear();
        this.textList.addAll(textList);

        this.removeAllViews();


        for (String value : this.textList) {
            TextItemView itemView = new TextItemView(this.getContext());
            itemView.setText(value);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;

            this.addView(itemView, params);
        }
    }

    /**
     * getGlobalVisibleRect reports bounds in window-global coordinates, so x and y must be in that
     * space, not local to this view. The first child containing the point wins, and -1 means no
     * hit.
     */
    public int indexAt(float x, float y) {
        Rect boundsRect = new Rect();

        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            view.getGlobalVisibleRect(boundsRect);

            if (boundsRect.contains((int) x, (int) y)) {
                return i;
            }
        }

        return -1;
    }

    public static class TextItemView extends AppCompatTextView {

        public TextItemView(Context context) {
            super(context);
            // DIP units fix the text at 11dp, so it does not grow with the user's font-scale
            // setting.
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            this.setTextColor(ContextCompat.getColor(this.getContext(),R.color.orange));
            this.setGravity(Gravity.CENTER);
        }
    }

}
