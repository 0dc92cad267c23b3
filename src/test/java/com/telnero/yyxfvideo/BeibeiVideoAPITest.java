/*
 * Tests BeibeiVideoAPI and its handlers against TestServer: a search round trip, a reply to a bad
 * signature, the proxy guard on a worker thread, and a thumbnail for a missing video. Requests run
 * asynchronously, so each test has its handler fill a one-slot box and then waits for it with
 * await.
 */
package com.telnero.yyxfvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;


@RunWith(RobolectricTestRunner.class)
public class BeibeiVideoAPITest {

    @Rule
    public final TestServer server = new TestServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns once box[0] is non-null, as polled by TestServer.until.
     */
    static void await(final Object[] box) throws Exception {
        TestServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box[0] != null;
            }
        });
    }

    private JSONObject search(String key, String page) throws Exception {
        final Object[] box = new Object[1];
        BeibeiVideoAPI.search(context, key, page, new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) {
                box[0] = jsonObject;
            }
        });
        await(box);
        return (JSONObject) box[0];
    }

    @Test
    public void searchReachesHandlerWithDecodedPageAndCount() throws Exception {
        // Expects a real hit: ispost true, a positive count and a non-empty data list.
        JSONObject json = search("长城", "1");
        assertTrue(json.toString(), json.getBoolean("ispost"));
        JSONObject data = json.getJSONObject("data");
        int count = data.getInt("count");
        assertTrue(count > 0);
        assertTrue(data.getJSONArray("data").length() > 0);
    }

    @Test
    public void badSignAnswersIspostFalse() throws Exception {
        final Object[] box = new Object[1];
        // Params are built by hand and sent through a plain client, not through BeibeiVideoAPI, so
        // Sign is exactly the value put here.
        RequestParams params = new RequestParams();
        params.put("key", "a");
        params.put("Sign", "0");
        final Object[] failed = new Object[1];
        new AsyncHttpClient().post(context, server.baseUrl() + "user/search", params, new BasicTextHttpResponseHandler() {
            @Override
            public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                box[0] = jsonObject;
                // box is filled before this throws, so await returns; the throw must then reach
                // onFailure as a JSONException.
                jsonObject.getJSONObject("data");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed[0] = throwable;
            }
        });
        await(box);
        JSONObject json = (JSONObject) box[0];
        assertFalse(json.getBoolean("ispost"));
        assertFalse(json.has("data"));
        // A handler that fails on the reply hears of it.
        assertTrue(failed[0] instanceof JSONException);
    }

    @Test
    public void proxyStopsASyncCallOnAWorkerWithAToast() throws Exception {
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BeibeiVideoAPI.getRealUrl(context, "1", "http://127.0.0.1/v.mp4", new BasicTextHttpResponseHandler() {
                        @Override
                        public void onSuccessPerfect(int statusCode, Header[] headers, JSONObject jsonObject) {
                        }
                    });
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        });
        // With a proxy host set, the call on the worker must return without throwing and leave a
        // toast for the main looper.
        System.setProperty("http.proxyHost", "127.0.0.1");
        try {
            worker.start();
            worker.join();
        } finally {
            // Cleared in finally so the proxy setting cannot leak into other tests.
            System.clearProperty("http.proxyHost");
        }
        assertNull(thrown[0]);
        // The toast comes through the main looper, so it appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请断开网络代理连接...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailOfAMissingVideoGivesNoImage() throws Exception {
        // A thumbnail URI for a file that does not exist must give a null stream rather than
        // throw.
        assertNull(new BeibeiImageDownloader(context).getStream("thumbnail://" + context.getCacheDir() + "/none.mp4", null));
    }
}
