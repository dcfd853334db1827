/*
 * Checks FrameFactoryManager.dispatch, which reads a frame's response text into a JSON result and
 * a status. A response text gives back a new frame, while a frame that already has a result is
 * returned as it is. A null frame, unreadable text, or a frame with neither text nor result each
 * raise an exception.
 */
package com.alipay.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.alipay.sdk.data.InteractionData;
import com.alipay.sdk.data.Request;
import com.alipay.sdk.data.Response;
import com.alipay.sdk.exception.AppErrorException;
import com.alipay.sdk.exception.NetErrorException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameFactoryManagerTest {

    /**
     * A frame whose response holds body as its text and which has no result set yet.
     */
    private static FrameData frame(String body) {
        InteractionData data = new InteractionData();
        data.setResponseText(body);
        return new FrameData(new Request(new ElementAction("a"), new InteractionData()), new Response(data));
    }

    @Test
    public void dispatchConvertsTheAnswerAndTakesItsStatus() throws Exception {
        FrameData sent = frame("{\"status\":\"302\",\"msg\":\"m\"}");
        FrameData got = FrameFactoryManager.dispatch(sent);
        // A text answer gives a new frame that shares the request, and the status string "302" is
        // read as the int 302.
        assertNotSame(sent, got);
        assertSame(sent.getRequest(), got.getRequest());
        assertEquals("m", got.getResult().getString("msg"));
        assertEquals(302, got.getStatus());

        FrameData done = frame(null);
        done.setResult(new JSONObject("{\"status\":\"7\"}"));
        // When a result is already present, dispatch returns the same frame and only takes the
        // status from it, here 7.
        assertSame(done, FrameFactoryManager.dispatch(done));
        assertEquals(7, done.getStatus());
    }

    @Test
    public void dispatchRejectsWhatItCannotRead() throws Exception {
        try {
            FrameFactoryManager.dispatch(null);
            fail();
        } catch (AppErrorException e) {
            assertEquals("FrameFactoryManager: frame data is null", e.getMessage());
        }
        try {
            // Text that is not JSON is an application error, while a frame with neither text nor
            // result is a network error.
            FrameFactoryManager.dispatch(frame("<html>"));
            fail();
        } catch (AppErrorException expected) {
        }
        try {
            FrameFactoryManager.dispatch(frame(null));
            fail();
        } catch (NetErrorException expected) {
        }
    }
}
