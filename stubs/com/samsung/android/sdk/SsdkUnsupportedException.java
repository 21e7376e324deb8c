package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung Pass SDK (a device vendor's SDK that no registry serves): thrown when
 * the device cannot run the SDK.
 */
public class SsdkUnsupportedException extends Exception {

    public static final int VENDOR_NOT_SUPPORTED = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;

    public final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
