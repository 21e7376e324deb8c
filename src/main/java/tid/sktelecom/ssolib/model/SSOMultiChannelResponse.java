/*
 * Extends SSOResponse with a channel_data map that getChannel_data creates empty on first read, so
 * that getter never returns null.
 */
package tid.sktelecom.ssolib.model;

import java.util.HashMap;

public class SSOMultiChannelResponse extends SSOResponse {
    public HashMap<String, Object> channel_data;

    public HashMap<String, Object> getChannel_data() {
        if (channel_data == null) {
            channel_data = new HashMap<String, Object>() ;
        }
        return channel_data;
    }

    public void setChannel_data(HashMap<String, Object> channel_data) {
        this.channel_data = channel_data;
    }
}
