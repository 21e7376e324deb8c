/*
 * Shows a label row that inflates a fixed layout into itself and takes its text from an XML
 * attribute or from a string resource set later.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.cloud.R;

import app.databinding.AppStyleable;

public class CommonLabelTextView extends LinearLayout {

    public TextView labelView;

    public CommonLabelTextView(Context context) {
        super(context);
        initView(null);
    }

    public CommonLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CommonLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * With null attrs, as when built from code, the label keeps the layout's own text. Otherwise
     * the text is read from index 0 of the styleable, and recycle returns the TypedArray for
     * reuse.
     */
    public final void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.common_label_without_right_text, this);
        labelView = (TextView) findViewById(R.id.tv_label_text);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleable.CommonLabelTextView);
            labelView.setText(a.getString(0));
            a.recycle();
        }
    }

    /**
     * id must be a string resource id; TextView.setText(int) throws if it does not resolve.
     */
    public void setText(int id) {
        labelView.setText(id);
    }
}
