package com.cysanix.clink.api;

import com.cysanix.clink.api.internal.link.ClinkApiMgr;

public class ClinkAPIFactory {
    /**
     * [SDK 진입점] C-Link API 접근 객체 생성
     *
     * @return IClinkAPI
     * @see IClinkAPI
     */
    public static IClinkAPI getClinkAPI() {
        // Delegates to ClinkApiMgr.getInstance(); this factory keeps no state of its own.
        return ClinkApiMgr.getInstance();
    }
}
