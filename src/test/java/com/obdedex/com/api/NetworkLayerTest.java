/*
 * Tests the default HTTP request path against a server that setUp starts before each test and
 * tearDown stops after it. The cases cover a list answer read into ListResultModel, an error
 * answer passed to onError with its code and message, and a loader that retries from its own error
 * callback. They also cover HttpResponse.getObject falling back to a given default, and Gson
 * reading empty numeric strings as zero. The request helper turns either callback into one string,
 * so each test compares a single value.
 */
package com.obdedex.com.api;

import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.api.loader.ParamResultLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.loader.TagListLoader;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Rules of the HTTP layer: lists, error answers and the lenient Gson adapters. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    /**
     * Each test gets its own server, so routes and table rows added in one test never reach
     * another.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a list request and returns "total:firstName" on success or "code message" on error,
     * for example "1:travel" or "9 no more tags". The success branch reads the first row, so a
     * test that expects success must put at least one row in the table.
     */
    private String request(String url) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        ApiManager.getDefaultRequest().requestList(TagListLoader.TagListResult.class, url, null, null,
                new HttpService.ResponseCallback<ListResultModel<TagModel>>() {
                    public HttpService.RequestHandle onSuccess(ListResultModel<TagModel> result) {
                        answer.set(result.getData().getTotal() + ":" + result.getData().getDataList().get(0).getName());
                        return null;
                    }

                    public HttpService.RequestHandle onError(String message, int code) {
                        answer.set(code + " " + message);
                        return null;
                    }
                });
        // Both callbacks set the reference, so this wait ends on success and on error alike.
        StandIn.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void aListIsReadFromTheEnvelope() throws Exception {
        // The route lambda runs only when the request arrives, so the row added after this line is
        // still in the page it returns.
        server.route("GET", "v1/tags/test", c -> c.page(server.table("tags")));
        com.google.gson.JsonObject tag = new com.google.gson.JsonObject();
        tag.addProperty("id", 7);
        tag.addProperty("name", "travel");
        server.table("tags").add(tag);
        // The table holds one row named travel, so the total is 1 and the first name is travel.
        assertEquals("1:travel", request(ApiUrls.getApiUrl("tags/test")));
    }

    @Test
    public void anErrorAnswerReachesTheCallerWithItsMessageAndCode() throws Exception {
        // The Fail thrown here is expected to reach onError as code 9 with this exact message.
        server.route("GET", "v1/tags/full", c -> {
            throw new StandInServer.Fail(9, "no more tags");
        });
        assertEquals("9 no more tags", request(ApiUrls.getApiUrl("tags/full")));
    }

    /**
     * A class literal cannot be written for the generic ResultModel<String>, so this empty
     * subclass supplies a concrete Class for getResultClass and getObject.
     */
    public static class NameResult extends ResultModel<String> {
    }

    @Test
    public void aLoadRetriedFromItsErrorCallbackGetsTheNextAnswer() throws Exception {
        // Counts requests to the route: the first one fails and the second returns "travel", so a
        // count of 2 proves exactly one retry.
        final AtomicInteger calls = new AtomicInteger();
        server.route("GET", "v1/tags/busy", c -> {
            if (calls.incrementAndGet() == 1) {
                throw new StandInServer.Fail(9, "busy");
            }
            return "travel";
        });
        final ParamResultLoader<String> loader = new ParamResultLoader<String>() {
            protected String getUrl() {
                return ApiUrls.getApiUrl("tags/busy");
            }

            protected Class<? extends ResultModel<String>> getResultClass() {
                return NameResult.class;
            }
        };
        AtomicReference<String> answer = new AtomicReference<>();
        loader.load(new BaseLoader.ResultCallback<String>() {
            public void onSuccess(String data) {
                answer.set(data);
            }

            public void onError(int errorCode, String errorMessage) {
                // Starting the same loader again with this callback, from inside its own error
                // report, is the retry under test.
                loader.load(this);
            }
        });
        StandIn.waitFor(() -> answer.get() != null);
        assertEquals("travel", answer.get());
        assertEquals(2, calls.get());
    }

    @Test
    public void aFailedOrUnreadableAnswerGivesTheDefaultObject() {
        NameResult fallback = new NameResult();
        // An HttpResponse built from an IOException returns the very fallback instance, which is
        // why assertSame is used.
        assertSame(fallback, new HttpService.HttpResponse(new java.io.IOException("offline")).getObject(NameResult.class, fallback));
        // A 200 answer whose body is not JSON also yields the fallback rather than a new object.
        HttpService.HttpResponse page = new HttpService.HttpResponse(200, "<html>".getBytes(), new java.util.HashMap<>(), false, 0);
        assertSame(fallback, page.getObject(NameResult.class, fallback));
    }

    @Test
    public void emptyNumbersReadAsZero() {
        // An empty page_number and a total of the string "null" both have to read as 0 through
        // GsonProvider's Gson.
        ListResultModel.PageDataModel page = GsonProvider.getGson()
                .fromJson("{\"page_number\":\"\",\"total\":\"null\"}", ListResultModel.PageDataModel.class);
        assertEquals(0, page.getPageNumber());
        assertEquals(0, page.getTotal());
    }
}
