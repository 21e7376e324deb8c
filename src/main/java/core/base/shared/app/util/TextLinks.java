package core.base.shared.app.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import app.util.UrlSpan;

/**
 * Makes the links in a TextView's text tappable.
 */
public final class TextLinks {
    private TextLinks() {
    }

    /**
     * Finds the web addresses, mail addresses and phone numbers in the view's text and turns each
     * into a link that the listener opens.
     */
    public static void setLinkListener(TextView view, UrlSpan.LinkListener listener) {
        Spannable text = new SpannableString(view.getText());
        if (Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS)) {
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new UrlSpan(span.getURL(), listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(text);
        }
        linkify(view);
    }

    /** Lets the view's link spans take taps. */
    public static void linkify(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
