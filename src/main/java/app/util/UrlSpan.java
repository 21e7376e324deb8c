/*
 * A clickable text span that routes a click on its URL by scheme. With a link listener, tel: and
 * mailto: links lose their prefix and go to dial or sendMail, and http, https and rtsp links go
 * whole to openUrl. Any other URL goes to the fallback listener, which only the second constructor
 * sets, so a span built with a link listener ignores other schemes. Blank URLs do nothing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.callback.FallbackHandler;
import app.callback.LinkLauncher;
import app.util2.ValidatorUtil;

@SuppressLint("ParcelCreator")
public class UrlSpan extends ClickableSpan {
    public final String url;
    public FallbackListener fallbackListener;
    public LinkListener linkListener;

    public UrlSpan(String url, LinkListener linkListener) {
        this.url = url;
        this.linkListener = linkListener;
    }

    public UrlSpan(String url, FallbackListener fallbackListener) {
        this.url = url;
        this.fallbackListener = fallbackListener;
    }

    @Override
    public void onClick(View widget) {
        if ( ValidatorUtil.isBlank(url) )
            return;

        if ( linkListener != null && url.startsWith("tel:") ) {
            ((LinkLauncher) linkListener).dial(url.substring(4));
        } else if ( linkListener != null && url.startsWith("mailto:") ) {
            ((LinkLauncher) linkListener).sendMail(url.substring(7));
        } else if ( linkListener != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")) ) {
            ((LinkLauncher) linkListener).openUrl(url);
        } else if ( fallbackListener != null ) {
            ((FallbackHandler) fallbackListener).onLinkClick(url);
        }
    }

    /**
     * onClick casts this to LinkLauncher, so an implementation must also be a LinkLauncher.
     */
    public interface LinkListener {
    }

    /**
     * onClick casts this to FallbackHandler, so an implementation must also be a FallbackHandler.
     */
    public interface FallbackListener {
    }
}
