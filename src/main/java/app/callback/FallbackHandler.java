package app.callback;

import app.util.UrlSpan;

/**
 * Receives the links that UrlSpan does not open itself (anything but tel:, mailto:, http(s):
 * and rtsp:).
 */
public interface FallbackHandler extends UrlSpan.FallbackListener {
    void onLinkClick(String url);
}
