/*
 * Checks the Jackson-based converter that turns a raw HTTP body into the Response envelope. A JSON
 * body with a leading byte-order mark still parses, and a body that cannot be read as JSON becomes
 * a code -1 reply carrying the raw text as its message.
 */
package com.dalrerel.cloudcoach.im.api;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReplyParseTest {

    /** Every chat reply goes through this converter: a leading BOM is dropped, a body that isn't JSON becomes code -1. */
    @Test
    public void readsTheEnvelopeAndTurnsAnUnreadableBodyIntoAnError() {
        JacksonResponseConverter<Response> converter = new JacksonResponseConverter<>(Response.class);
        MediaType json = MediaType.parse("application/json");

        // The body also carries an "extra" field that Response is not shown to declare, so this
        // parse only passes if the converter tolerates unknown fields.
        Response ok = converter.convert(ResponseBody.create(json, "\uFEFF{\"code\":1,\"msg\":\"ok\",\"data\":{\"groupId\":5},\"extra\":0}"));
        assertEquals(1, ok.getCode());
        // data is read without a target type, so Jackson returns a Map whose groupId is an
        // Integer; that is why it equals the boxed literal 5.
        assertEquals(5, ((Map<?, ?>) ok.getData()).get("groupId"));

        Response bad = converter.convert(ResponseBody.create(json, "<html>gateway error</html>"));
        assertEquals(-1, bad.getCode());
        // The unreadable body is kept whole as the message, so the caller can see what the server
        // actually sent.
        assertEquals("<html>gateway error</html>", bad.getMsg());
    }
}
