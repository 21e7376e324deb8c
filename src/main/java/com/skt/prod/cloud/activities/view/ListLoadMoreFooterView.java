/*
 * A list footer with five looks: a rotating loading image, an info message with the end marker,
 * the end marker alone, a tappable error, or nothing at all. Its child views are looked up once in
 * onFinishInflate, so it must be inflated from a layout with those ids before any show or hide
 * method is called.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;

public class ListLoadMoreFooterView extends LinearLayout {
    public ImageRotateView loadMoreImage;
    public View endView;
    public TextView infoView;
    public TextView errorView;

    public OnClickListener retryClickListener;

    public ListLoadMoreFooterView(Context context) {
        super(context);
    }

    public ListLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.loadMoreImage = findViewById(R.id.irv_view_default_file_list_load_more);
        this.endView = findViewById(R.id.iv_view_default_file_list_load_more_end);
        this.errorView = findViewById(R.id.tv_view_default_file_list_load_error);
        // The listener is read on each click, so setOnRetryClickListener may be called before or
        // after inflation; with none set, a tap does nothing.
        this.errorView.setOnClickListener(v -> {
            if (retryClickListener != null) {
                this.retryClickListener.onClick(v);
            }
        });
        this.infoView = findViewById(R.id.tv_view_default_file_list_info);
    }

    public void showLoading() {
        errorView.setVisibility(GONE);
        infoView.setVisibility(GONE);
        endView.setVisibility(GONE);

        loadMoreImage.setVisibility(VISIBLE);
        loadMoreImage.startRotation();
    }

    public void showInfo(String message) {
        // Every state except loading stops the rotation before hiding the image.
        loadMoreImage.stopRotation();
        errorView.setVisibility(GONE);
        loadMoreImage.setVisibility(GONE);
        infoView.setVisibility(VISIBLE);
        infoView.setText(message);
        // The end marker is shown together with the message; showEnd shows it alone.
        endView.setVisibility(VISIBLE);
    }

    public void showEnd() {
        loadMoreImage.stopRotation();
        errorView.setVisibility(GONE);
        loadMoreImage.setVisibility(GONE);
        infoView.setVisibility(GONE);
        endView.setVisibility(VISIBLE);
    }

    public void hideAll() {
        loadMoreImage.stopRotation();
        loadMoreImage.setVisibility(GONE);
        endView.setVisibility(GONE);
        infoView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void showLoadError() {
        loadMoreImage.stopRotation();
        loadMoreImage.setVisibility(GONE);
        endView.setVisibility(GONE);
        infoView.setVisibility(GONE);
        // Only the error view stays visible, and its clicks go to the retry listener.
        errorView.setVisibility(VISIBLE);
    }

    public void setOnRetryClickListener(final OnClickListener listener) {
        this.retryClickListener = listener;
    }
}
