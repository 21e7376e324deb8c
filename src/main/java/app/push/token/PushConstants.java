/*
 * Shared constants: the intent action names that AomManager sends to the AOM client service, and
 * EMPTY, a null value that PushTokenManager passes and compares against to mean no token or
 * version.
 */
package app.push.token;

public interface PushConstants {

    // Intent actions for send
    public static final String AOM_ACTION_REGISTER              = "com.skt.aom.intent.send.REGISTER";
    public static final String AOM_ACTION_SEND_ACK              = "com.skt.aom.intent.send.ACK";
    public static final String AOM_ACTION_CHECK_SERVICE_AVB     = "com.skt.aom.intent.send.CHECK_SERVICE_AVAILABILITY";
    public static final String AOM_ACTION_CHECK_STATUS_OF_SVC   = "com.skt.aom.intent.send.CHECK_STATUS_OF_SERVICE";
    public static final String AOM_ACTION_CHECK_STATUS_OF_PUSH  = "com.skt.aom.intent.send.CHECK_STATUS_OF_MY_PUSH";

    // etc
    public static final String EMPTY = null;

}
