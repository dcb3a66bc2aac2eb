/*
 * Tests the search handlers: reading CFI strings out of a JSON array of locators, choosing which
 * occurrence of a query in a page lies nearest an offset, and the error reply a running
 * FolioServer gives for a spine index the book does not have. The first two tests call
 * SearchHighlightHandler directly; the third serves a one-chapter publication on port 18600 and
 * queries it over HTTP.
 */
package com.gallelio.streamer.server.handler

import com.gallelio.streamer.server.FolioServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.Link
import org.readium.r2.shared.Publication
import org.readium.r2.streamer.container.Container
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchHandlersTest {

    @Test
    fun cfisAreReadFromTheLocatorsUpToABadEntry() {
        val handler = SearchHighlightHandler()
        // Parsing stops at the third entry, which has no locations, keeping the two CFIs before
        // it.
        assertEquals(listOf("/4/2", "/4/6"), handler.parseCfis("""[{"locations":{"cfi":"/4/2"}},{"locations":{"cfi":"/4/6"}},{"x":1}]"""))
        // Null and malformed input give an empty list rather than an exception.
        assertEquals(emptyList<String>(), handler.parseCfis(null))
        assertEquals(emptyList<String>(), handler.parseCfis("not json"))
    }

    @Test
    fun theMatchAtOrAfterTheOffsetIsChosenElseTheLast() {
        val handler = SearchHighlightHandler()
        val page = "<html><body><p>a cat</p><p>a cat</p></body></html>"
        // The offset picks the occurrence: 0 gives the first "cat", 5 the second, 50 is past both
        // and falls back to the last, and a query absent from the page gives -1.
        assertEquals(1, handler.whichSearchQueryIsClosestToOffset(page, "cat", 5))
        assertEquals(0, handler.whichSearchQueryIsClosestToOffset(page, "cat", 0))
        assertEquals(1, handler.whichSearchQueryIsClosestToOffset(page, "cat", 50))
        assertEquals(-1, handler.whichSearchQueryIsClosestToOffset(page, "dog", 0))
    }

    @Test
    fun aSpineIndexOutsideTheBookGetsTheErrorReply() {
        val server = FolioServer(18600)
        // The publication has a single spine item, so index 3 is out of range for both routes
        // below.
        server.addEpub(Publication("T", mutableListOf(Link("/a.xhtml", "application/xhtml+xml"))), Container("none.epub"), "/book", null)
        server.start()
        try {
            for (route in listOf("search/text-position?spineIndex=3&offsets=1", "search/highlight?spineIndex=3&query=abc&offset=1")) {
                val connection = URL("http://127.0.0.1:18600/book/$route").openConnection() as HttpURLConnection
                // HttpURLConnection throws on getInputStream for a 5xx status, so the body is read
                // from errorStream.
                assertEquals(500, connection.responseCode)
                assertEquals("{\"success\":false}", connection.errorStream.bufferedReader().readText())
            }
        } finally {
            // Stopping in finally frees port 18600 for later tests even when an assertion fails.
            server.stop()
        }
    }
}
