package app.net.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseUtilsTest {

    @Test
    public void malformedRepliesGiveCode101AndNoBody() throws Exception {
        ApiResult noHeader = ResponseUtils.parseHeader(new JSONObject("{\"BODY\":{}}"), "r");
        assertEquals(101, noHeader.code);
        assertNull(noHeader.message);

        ApiResult badCode = ResponseUtils.parseHeader(new JSONObject("{\"HEADER\":{\"RET_CODE\":\"x\",\"RET_MSG\":\"m\"}}"), "r");
        assertEquals(101, badCode.code);
        assertNull(badCode.message);

        ApiResult noMessage = ResponseUtils.parseHeader(new JSONObject("{\"HEADER\":{\"RET_CODE\":\"7\"}}"), "r");
        assertEquals(7, noMessage.code);
        assertEquals("", noMessage.message);

        assertNull(ResponseUtils.parseBody(new JSONObject("{\"BODY\":null}")));
        assertNull(ResponseUtils.parseBody(new JSONObject("{\"BODY\":[1]}")));
        assertNull(ResponseUtils.parseBody(new JSONObject("{}")));
    }
}
