package app.telephony;

import app.util3.TelcoUtil;

/** The mobile carrier the device uses, as reported to the servers. */
public class CarrierInfo {

    /** The carrier name TelcoUtil gives: SKT, KT, LGU, or the SIM operator's own name. */
    public static String getTelcoName() {
        return TelcoUtil.getTelcoName();
    }
}
