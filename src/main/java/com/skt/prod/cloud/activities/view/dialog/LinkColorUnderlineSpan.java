/*
 * An underline span that sets the text color to the paint's link color before applying the
 * standard underline.
 */
package com.skt.prod.cloud.activities.view.dialog;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public final class LinkColorUnderlineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        super.updateDrawState(ds);
    }
}
