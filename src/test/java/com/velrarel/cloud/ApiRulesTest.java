/*
 * Drives Api against a throwaway local NanoHTTPD server to check which CloudApiError code each
 * kind of failure yields, and checks LibraryResponseValidator on valid and broken libraries. The
 * code helper starts a server with one fixed reply and makes a single asynchronous call. It then
 * pumps the main looper until a callback records a result.
 */
package com.velrarel.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.Filter;
import com.velrarel.cloud.model.Library;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.cloud.validation.LibraryResponseValidator;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * Api's mapping of failures to CloudApiError codes, against a server that answers with a given
 * status and body; and the library validator's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRulesTest {

    /**
     * Returns the failure code, -1 if the call succeeded, or 0 if no callback ran within ten
     * seconds. With stopped set, the server is never started, so nothing listens on the port.
     */
    private int code(int status, String body, boolean stopped) throws Exception {
        // Every request gets the same status and body, whatever its path.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 18091) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.lookup(status), "application/json", body);
            }
        };
        if (!stopped) {
            server.start(5000, false);
        }
        // Every call uses the same fixed port, so each server must be stopped before the next one
        // binds.
        Api api = new Api("http://127.0.0.1:18091");
        // An array so the anonymous callbacks can write to it; 0 means still waiting.
        int[] result = {0};
        ApiCallback<Library> callback = new ApiCallback<Library>() {
            @Override
            public void success(Library library) {
                result[0] = -1;
            }

            @Override
            public void failure(CloudApiError error) {
                result[0] = error.code;
            }
        };
        try {
            // Bodies holding an error object go to authorize, so error-code mapping is tested on
            // that call. All other bodies go to getLibrary.
            if (body.contains("error")) {
                api.authorize("a@b.c", "p", "d", "n", new ApiCallback<com.velrarel.cloud.model.AuthData>() {
                    @Override
                    public void success(com.velrarel.cloud.model.AuthData data) {
                        result[0] = -1;
                    }

                    @Override
                    public void failure(CloudApiError error) {
                        result[0] = error.code;
                    }
                });
            } else {
                api.getLibrary("Bearer t", callback);
            }
            // Robolectric runs main-looper tasks only when the looper is idled. The loop therefore
            // idles it so the callback can run, polling every 20 ms until a result arrives or ten
            // seconds pass.
            long end = System.currentTimeMillis() + 10000;
            while (result[0] == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return result[0];
        } finally {
            // Frees the fixed port for the next call, even when the call timed out or threw.
            server.stop();
        }
    }

    @Test
    public void failuresMapToCloudErrorCodes() throws Exception {
        // With an error object, the code inside it decides: -4 gives 106, -2 gives 107, -7 gives
        // 110, and an object without a code gives 100.
        assertEquals(106, code(401, "{\"error\":{\"code\":-4}}", false));
        assertEquals(107, code(401, "{\"error\":{\"code\":-2}}", false));
        assertEquals(110, code(401, "{\"error\":{\"code\":-7}}", false));
        assertEquals(100, code(401, "{\"error\":{}}", false));
        // Without an error object, the HTTP status decides: 401 and 403 give 104, 404 gives 102,
        // and 500 gives 103.
        assertEquals(104, code(401, "{}", false));
        assertEquals(104, code(403, "{}", false));
        assertEquals(102, code(404, "{}", false));
        assertEquals(103, code(500, "{}", false));
        // A 200 whose body holds only blocks, or is not JSON at all, gives 105. A call with no
        // server listening gives 101.
        assertEquals(105, code(200, "{\"blocks\":[]}", false));
        assertEquals(105, code(200, "not json", false));
        assertEquals(101, code(200, "{}", true));
    }

    @Test
    public void libraryValidatorRejectsMissingPartsAndBadDates() {
        LibraryResponseValidator validator = new LibraryResponseValidator();
        Library.Filters filters = new Library.Filters(Collections.singletonList(new Filter("g1", null)), Collections.<Filter>emptyList());
        Book book = new Book("1", "T", "A", "D", "2020-01-01 10:00:00", "", "", Collections.singletonList("g1"), "p1");
        // Titles may be null for filters, blocks and subscriptions: this library must pass without
        // throwing.
        validator.validate(new Library(filters, Collections.singletonList(new Block("b", null, Arrays.asList("1"))),
                Collections.singletonList(new Subscription("s", null, Arrays.asList("1"))), Collections.singletonList(book)));

        Book badDate = new Book("1", "T", "A", "D", "01/01/2020", "", "", Collections.singletonList("g1"), "p1");
        Book noPublisher = new Book("1", "T", "A", "D", "2020-01-01 10:00:00", "", "", Collections.singletonList("g1"), null);
        // Each of these libraries breaks one rule: null blocks, a block with null book ids, a null
        // first filter list, a date written as 01/01/2020 rather than like 2020-01-01 10:00:00,
        // and a null publisher.
        for (Library library : Arrays.asList(
                new Library(filters, null, Collections.<Subscription>emptyList(), Collections.<Book>emptyList()),
                new Library(filters, Collections.singletonList(new Block("b", null, null)), Collections.<Subscription>emptyList(), Collections.<Book>emptyList()),
                new Library(new Library.Filters(null, Collections.<Filter>emptyList()), Collections.<Block>emptyList(), Collections.<Subscription>emptyList(), Collections.<Book>emptyList()),
                new Library(filters, Collections.<Block>emptyList(), Collections.<Subscription>emptyList(), Collections.singletonList(badDate)),
                new Library(filters, Collections.<Block>emptyList(), Collections.<Subscription>emptyList(), Collections.singletonList(noPublisher)))) {
            try {
                validator.validate(library);
                // fail throws an AssertionError, which the catch below does not take, so any
                // library the validator accepts ends the test as a failure.
                fail("accepted an invalid library");
            } catch (InvalidCloudDataException expected) {
                // rejected, as it should be
            }
        }
    }
}
