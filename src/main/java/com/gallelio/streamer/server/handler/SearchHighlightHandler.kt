/*
 * Answers a search-highlight request by loading one XHTML chapter of the publication, decrypting
 * it and rendering it in an offscreen WebView with injected search, bridge and CFI scripts. Once
 * the page loads, a JavaScript window.find search returns CFIs for the matches. The one whose
 * ordinal matches the occurrence nearest the requested plain-text offset is turned into a rangy
 * string with the yellow highlight class. The server thread waits on this handler's monitor for up
 * to a minute while the main thread does the WebView work, and the callbacks pass the result back
 * through the rangy field before calling notify.
 */
package com.gallelio.streamer.server.handler

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.gallelio.model.HighlightStyle
import com.gallelio.ui.base.HtmlUtil
import org.json.JSONArray
import org.jsoup.Jsoup
import org.nanohttpd.protocols.http.IHTTPSession
import org.nanohttpd.protocols.http.response.IStatus
import org.nanohttpd.protocols.http.response.Response
import org.nanohttpd.protocols.http.response.Status
import org.nanohttpd.router.RouterNanoHTTPD
import org.readium.r2.shared.Link
import org.readium.r2.streamer.ClientAppContext
import org.readium.r2.streamer.fetcher.DrmDecoder
import org.readium.r2.streamer.fetcher.Fetcher
import java.io.IOException
import java.io.InputStream
import java.net.URISyntaxException

class SearchHighlightHandler : RouterNanoHTTPD.DefaultHandler() {

    /**
     * Created on the main thread for each search, and destroyed once the waiting request thread
     * resumes.
     */
    private lateinit var webView: WebView
    /**
     * Written by the main-thread JavaScript callback just before notify, and read by the request
     * thread after wait returns.
     */
    private var rangy: String? = null

    override fun getStatus(): IStatus {
        return Status.OK
    }

    override fun getText(): String {
        return "{\"success\":false}"
    }

    override fun getMimeType(): String {
        return "application/json"
    }

    override fun get(uriResource: RouterNanoHTTPD.UriResource, urlParams: Map<String, String>?, session: IHTTPSession): Response {
        // Returned when a parameter is missing or invalid or anything throws; for example, a
        // non-numeric spineIndex raises NumberFormatException, which the catch below swallows.
        val errorResponse = Response.newFixedLengthResponse(Status.INTERNAL_ERROR, mimeType, "{\"success\":false}")
        try {
            val fetcher = uriResource.initParameter(Fetcher::class.java)
            // A missing spineIndex becomes -1, for which getOrNull gives a null link, so the
            // request falls through to the error response.
            val spineIndex = session.parameters["spineIndex"]?.get(0)?.toInt() ?: -1

            val link = fetcher.publication.readingOrder.getOrNull(spineIndex)
            val query = session.parameters["query"]?.get(0)
            val offset = session.parameters["offset"]?.get(0)?.toInt() ?: -1

            if (link != null && query.isNullOrEmpty().not() && offset >= 0) {

                // Blocks this server thread until the WebView callbacks report back or a minute
                // passes.
                windowFindSolution(link, query!!, offset, fetcher)

                return Response.newFixedLengthResponse(status, mimeType, rangy)
            }
        } catch (e: Exception) {
        }

        return errorResponse
    }

    @Throws(IOException::class, InterruptedException::class, URISyntaxException::class)
    private fun windowFindSolution(link: Link, searchQuery: String, offset: Int, fetcher: Fetcher) {
        // Only XHTML chapters are searched; any other type returns at once, without starting a
        // WebView or waiting.
        if (link.typeLink != "application/xhtml+xml") return

        // Drops the first character of the href, so "/OEBPS/ch1.xhtml" becomes the container path
        // "OEBPS/ch1.xhtml".
        val path = link.href!!.substring(1)
        val resourceInputStream = fetcher.container.dataInputStream(path)
        val decryptedResourceInputStream = decrypt(link, resourceInputStream)
        val fileData = HtmlUtil.getHtmlContent(decryptedResourceInputStream, link.href)
        // A WebView must be created and driven on the main thread; posting at the front of the
        // queue starts it ahead of pending messages.
        Handler(Looper.getMainLooper()).postAtFrontOfQueue {
            runWebviewForWindowFind(link, searchQuery, offset, fileData)
        }

        // wait releases the monitor so the callbacks can enter it and call notify; both sides lock
        // this same handler instance.
        synchronized(this@SearchHighlightHandler) {
            (this@SearchHighlightHandler as java.lang.Object).wait(60 * 1000L) // let webview evaluate js for at most 1 minute
        }
        // Answered or timed out, the page is done with; its WebView is released on the main thread.
        Handler(Looper.getMainLooper()).post { webView.destroy() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun runWebviewForWindowFind(link: Link, searchQuery: String, offset: Int, fileData: String) {
        webView = WebView(ClientAppContext.get())

        webView.settings.javaScriptEnabled = true
        val jsSearchBridge = "file:///android_asset/js/search-bridge.js"
        val jsBridge = "file:///android_asset/js/Bridge.js"
        val jsCfi = "file:///android_asset/org/readium/r2/streamer/" +
                "js/libs/cfi/develop/readium-cfi.umd.js"

        var apiStr = String.format("<script type=\"text/javascript\" src=\"%s\"></script>\n", jsSearchBridge)
        apiStr += String.format("<script type=\"text/javascript\" src=\"%s\"></script>\n", jsBridge)
        apiStr += String.format("<script type=\"text/javascript\" src=\"%s\"></script>\n", jsCfi)
        // The script tags are inserted before each "</head>"; markup without one gets no scripts.
        val formattedFileData = fileData.replace("</head>", "$apiStr</head>")

        // query is placed inside a single-quoted JS string literal
        val escapedQuery = searchQuery.replace("\\", "\\\\").replace("'", "\\'")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // The callback receives the script's result serialized as JSON, which parseCfis
                // reads as an array of locators.
                webView.evaluateJavascript(
                        String.format("javascript:getHighlightsUsingWindowFind('%s')", escapedQuery),
                        ValueCallback<String> { locatorsJson ->
                            val cfis = parseCfis(locatorsJson)

                            // Wakes the request thread without writing rangy.
                            if (cfis.isEmpty()) {
                                // no solution for window.find search
                                synchronized(this@SearchHighlightHandler) {
                                    (this@SearchHighlightHandler as java.lang.Object).notify()
                                }

                                return@ValueCallback
                            }

                            // there is at-least-one matching search result
                            val indexOfClosestWordMatch = whichSearchQueryIsClosestToOffset(fileData, searchQuery, offset)
                            // For example, ordinal 2 with three CFIs picks cfis[2]; an ordinal of
                            // -1 (the plain text has no match) or one past the list falls back to
                            // the last CFI.
                            val processedCfi =
                                    if (indexOfClosestWordMatch >= 0 && indexOfClosestWordMatch <= cfis.lastIndex)
                                        cfis[indexOfClosestWordMatch]
                                    else cfis.last()

                            val styleVal = HighlightStyle.classForStyle(HighlightStyle.Yellow)
                            webView.evaluateJavascript(
                                    String.format("javascript:if(typeof ssReader !== \"undefined\"){ssReader.getRangyFromRangeCfi('%s', '%s');}", styleVal, processedCfi),
                                    object : ValueCallback<String> {
                                        override fun onReceiveValue(rangyValue: String?) {
                                            // Stored before notify so the request thread sees it
                                            // once wait returns.
                                            rangy = rangyValue
                                            synchronized(this@SearchHighlightHandler) {
                                                (this@SearchHighlightHandler as java.lang.Object).notify()
                                            }
                                        }
                                    }
                            )
                        })
            }
        }

        webView.loadDataWithBaseURL("", formattedFileData, link.typeLink, "UTF-8", null)
    }

    /**
     * Reads locations.cfi from each array element; an exception at any element ends the loop and
     * keeps the CFIs gathered so far, so malformed input gives an empty or partial list.
     */
    internal fun parseCfis(locatorsJsonString: String?): List<String> {
        val cfis = ArrayList<String>()

        try {

            val jsonArray = JSONArray(locatorsJsonString)

            for (index in 0 until jsonArray.length()) {
                val cfi = jsonArray.getJSONObject(index).getJSONObject("locations").getString("cfi")
                cfis.add(cfi)
            }
        } catch (e: Exception) {
        }

        return cfis
    }

    /**
     * Returns the zero-based ordinal of the first occurrence starting at or after offset in the
     * page's plain text, the last occurrence's ordinal if none does, or -1 if there are none. For
     * example, in "ab ab ab" matches start at 0, 3 and 6: offset 4 gives 2, offset 0 gives 0, and
     * offset 10 gives 2. The query must be non-empty, as get ensures, because an empty query never
     * moves past an index below offset.
     */
    internal fun whichSearchQueryIsClosestToOffset(fileData: String, searchQuery: String, offset: Int): Int {
        val htmlText = Jsoup.parse(fileData).text() // html to text

        var currentOffset = 0
        var count = -1
        var index = htmlText.indexOf(searchQuery, currentOffset)
        while (index != -1) {
            // The next search starts after this match, so overlapping occurrences are not counted.
            currentOffset = index + searchQuery.length

            count += 1

            if (index >= offset) {
                break
            }

            index = htmlText.indexOf(searchQuery, currentOffset)
        }

        return count
    }

    /**
     * Passes the stream through DrmDecoder with a null third argument and reads all of it as UTF-8
     * text, closing the reader afterwards.
     */
    @Throws(IOException::class)
    private fun decrypt(link: Link, fileData: InputStream): String {
        val inputStream = DrmDecoder().decoding(fileData, link, null)
        return inputStream.bufferedReader().use { it.readText() }
    }
}
