package com.cysanix.clink.api;

import com.cysanix.clink.api.info.BaseValues;

/**
 * C-Link API event listener, called on the notifier's looper.
 */
public interface IClinkApiEventListener {

    void onStarted(BaseValues values);

    void onStopped(BaseValues values);

    void onProgress(IClinkApiEvent event);

    void onError(IClinkApiEvent event);

    void onComplete(IClinkApiEvent event);
}
