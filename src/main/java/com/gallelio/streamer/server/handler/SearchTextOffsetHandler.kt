/*
 * Answers an HTTP GET that maps character offsets in one XHTML reading-order item to locators. The
 * handler reads and decodes the item and loads it into an off-screen WebView on the main thread.
 * The server thread then blocks until page scripts report a locator for each occurrence of the
 * query string, plus one for the whole body, or until a timeout. Each requested offset is matched
 * to an occurrence by counting query hits in the Jsoup plain text, and the chosen locators are
 * returned as a JSON array. The WebView callbacks and the request thread share the locator fields
 * and this object's monitor.
 */
package com.gallelio.streamer.server.handler

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import com.gallelio.model.LocatorWithText
import com.gallelio.ui.base.HtmlUtil
import java.io.IOException
import java.io.InputStream
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.nanohttpd.protocols.http.IHTTPSession
import org.nanohttpd.protocols.http.response.IStatus
import org.nanohttpd.protocols.http.response.Response
import org.nanohttpd.protocols.http.response.Status
import org.nanohttpd.router.RouterNanoHTTPD
import org.readium.r2.shared.Link
import org.readium.r2.shared.Locations
import org.readium.r2.shared.LocatorText
import org.readium.r2.streamer.ClientAppContext
import org.readium.r2.streamer.fetcher.DrmDecoder
import org.readium.r2.streamer.fetcher.Fetcher

class SearchTextOffsetHandler : RouterNanoHTTPD.DefaultHandler() {
    /**
     * Set by setHtmlBodyLocator from the WebView callback and used for offsets that no query hit
     * can serve; stays null if the script result never parses.
     */
    private var htmlBodyLocator: LocatorWithText? = null
    /**
     * Created on the main thread in runWebviewForWindowFind and destroyed once the request's wait
     * ends.
     */
    internal lateinit var webView: WebView
    /**
     * Searched both by the page script and by whichSearchQueryIsClosestToOffset; the code treats
     * the n-th locator as the n-th plain-text occurrence.
     */
    private val QUERY = "i"
    /**
     * Filled by addLocators in the order the script returns them; windowFindSolution indexes into
     * it by occurrence number.
     */
    private val searchLocators = mutableListOf<LocatorWithText>()

    override fun getStatus(): IStatus {
        return Status.OK
    }
    override fun getMimeType(): String {
        return "application/json"
    }

    /**
     * Fallback body for the default handler; get builds its own responses.
     */
    override fun getText(): String {
        return "{\"success\":false}"
    }

    override fun get(uriResource: RouterNanoHTTPD.UriResource, urlParams: Map<String, String>?, session: IHTTPSession): Response {
        // Kept whenever the item is not XHTML or any step throws, since the catch below swallows
        // the exception.
        var response = Response.newFixedLengthResponse(Status.INTERNAL_ERROR, mimeType, "{\"success\":false}")
        try {
            val fetcher = uriResource.initParameter(Fetcher::class.java)
            // A missing spineIndex becomes -1, which makes the readingOrder lookup throw and so
            // yields the error response.
            val spineIndex = session.parameters["spineIndex"]?.get(0)?.toInt() ?: -1
            val link = fetcher.publication.readingOrder[spineIndex]
            // Every offsets value is parsed; a missing parameter or a non-integer value throws and
            // ends in the error response.
            val offsets = session.parameters["offsets"]!!.map { it.toInt() }
            if (link.typeLink == "application/xhtml+xml") {
                val solution = windowFindSolution(link, spineIndex, offsets, fetcher)
                val mapper = ObjectMapper()
                // Null-valued properties of each locator are left out of the JSON.
                mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
                val responseText = mapper.writeValueAsString(solution)
                response = Response.newFixedLengthResponse(Status.OK, mimeType, responseText)
            }
        } catch (e: Exception) { }
        return response
    }

    private fun windowFindSolution(link: Link, spineIndex: Int, offsets: List<Int>, fetcher: Fetcher): List<LocatorWithText?> {
        // Drops the first character of href to form the container path.
        val path = link.href!!.substring(1)
        val inputStream = fetcher.container.dataInputStream(path)
        val htmlContent = decrypt(link = link, inputStream = inputStream)
        val modifiedFileData = HtmlUtil.getHtmlContent(htmlContent, link.href)
        // A WebView must be built and driven on the main thread; posting at the front of the queue
        // runs it ahead of other pending main-thread work while this server thread waits below.
        Handler(Looper.getMainLooper()).postAtFrontOfQueue {
            runWebviewForWindowFind(link, spineIndex, QUERY, modifiedFileData)
        }
        // Blocks for up to 60000 ms; on timeout the locator fields hold whatever the callbacks had
        // set so far.
        synchronized(this){ //This wait will be awoken by WebView
            (this as Object).wait(60000)
        }
        // Answered or timed out, the page is done with; its WebView is released on the main thread.
        Handler(Looper.getMainLooper()).post { webView.destroy() }
        //Now get solution by computing on search locators
        val solution: MutableList<LocatorWithText?> = mutableListOf()
        // With no hits, every offset gets the body locator, so the list still has one entry per
        // offset and entries may be null.
        if(searchLocators.isEmpty()){
            for (i in offsets.indices) {
                solution.add(htmlBodyLocator) //TODO -> may be null also
            }
        }
        else{
            for (offset in offsets) {
                // Re-parses the whole file with Jsoup for each offset.
                val queryPosition = whichSearchQueryIsClosestToOffset(modifiedFileData, offset)
                if (queryPosition != -1) {
                    // The plain-text count can exceed the number of locators the script found, so
                    // an out-of-range index falls back to the last locator.
                    val locator = if (queryPosition in searchLocators.indices) searchLocators[queryPosition] else searchLocators.last()
                    solution.add(locator)
                }
                else
                    solution.add(htmlBodyLocator) //TODO -> may be null also
            }
        }
        return solution
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun runWebviewForWindowFind(link: Link, spineIndex: Int, searchQuery: String, fileData: String) {
        val context = ClientAppContext.get()
        webView = WebView(context)
        val webSettings = webView.settings
        webSettings!!.javaScriptEnabled = true
        var scripts = ""
        scripts += String.format(
            "<script type=\"text/javascript\" src=\"%s\"></script>\n",
            "file:///android_asset/js/search-bridge.js"
        )
        scripts += String.format(
            "<script type=\"text/javascript\" src=\"%s\"></script>\n",
            "file:///android_asset/org/readium/r2/streamer/js/libs/cfi/develop/readium-cfi.umd.js"
        )
        // The scripts are inserted only where the markup contains "</head>" in exactly that case.
        val modifiedFileData = fileData.replace("</head>", "$scripts</head>", false)
        webView.webViewClient = object : WebViewClient() {
            // The two script calls are nested so the locator list is filled before the body
            // locator is set, and notify is sent only after both.
            override fun onPageFinished(view: WebView?, url: String?) {
                val method = String.format("javascript:getLocatorsUsingWindowFind(\"%s\")", searchQuery)
                // evaluateJavascript hands back the script's result as a JSON string, which
                // addLocators parses.
                webView.evaluateJavascript(method){ returnedLocators ->
                    addLocators(returnedLocators, link, spineIndex)
                    webView.evaluateJavascript("javascript:getHtmlBodyLocator()"){ returnedLocator ->
                        setHtmlBodyLocator(returnedLocator, link, spineIndex)
                        synchronized(this@SearchTextOffsetHandler){ //This notify will awake the wait
                            (this@SearchTextOffsetHandler as Object).notify()
                        }
                    }
                }
            }
        }
        webView.loadDataWithBaseURL("", modifiedFileData, link.typeLink, "UTF-8", null)
    }

    /**
     * Each array element needs locations.cfi and text.before, highlight and after; missing title
     * or cfiTextContent become empty strings via optString. A parse failure stops the loop but
     * keeps the entries already added.
     */
    internal fun addLocators(locatorsJsonString: String?, link: Link, spineIndex: Int) {
        try {
            val jArray = JSONArray(locatorsJsonString)
            for (i in 0 until jArray.length()) {
                val jObject = jArray.getJSONObject(i)
                val locObj = jObject.getJSONObject("locations")
                val locations = Locations()
                locations.cfi = locObj.getString("cfi")
                val textObj = jObject.getJSONObject("text")
                val locatorText = LocatorText()
                locatorText.before = textObj.getString("before")
                locatorText.hightlight = textObj.getString("highlight")
                locatorText.after = textObj.getString("after")
                val title = jObject.optString("title")
                val cfiTextContent = jObject.optString("cfiTextContent")
                // Each locator is stamped with the current time in milliseconds.
                searchLocators.add(LocatorWithText(spineIndex, link.href!!, Date().time, title, locations, locatorText, cfiTextContent))
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Reads the same fields as addLocators but for one object; on any failure htmlBodyLocator
     * keeps its previous value.
     */
    internal fun setHtmlBodyLocator(locatorJsonString: String?, link: Link, spineIndex: Int) {
        try {
            val jObject = JSONObject(locatorJsonString)
            val locObj = jObject.getJSONObject("locations")
            val locations = Locations()
            locations.cfi = locObj.getString("cfi")
            val textObj = jObject.getJSONObject("text")
            val locatorText = LocatorText()
            locatorText.before = textObj.getString("before")
            locatorText.hightlight = textObj.getString("highlight")
            locatorText.after = textObj.getString("after")
            val title = jObject.optString("title")
            val cfiTextContent = jObject.optString("cfiTextContent")
            htmlBodyLocator = LocatorWithText(spineIndex, link.href!!, Date().time, title, locations, locatorText, cfiTextContent)
        } catch (ignored: Exception) {}
    }

    // Index of the first QUERY occurrence at or after offset in the plain text,
    // or of the last occurrence if none reaches it; -1 if there is none at all
    private fun whichSearchQueryIsClosestToOffset(fileData: String, offset: Int): Int {
        val htmlText = Jsoup.parse(fileData).text()
        // For plain text "a i b i c", hits are at 2 and 6: offset 4 counts past 2 and stops at 6,
        // giving 1; offset 0 gives 0; offset 10 runs out of hits and returns 1.
        var result = -1
        var startIndex = 0
        var queryIndex: Int
        do {
            queryIndex = htmlText.indexOf(QUERY, startIndex)
            if (queryIndex == -1) return result
            result++
            startIndex = queryIndex + QUERY.length
        } while (queryIndex < offset)
        return result
    }

    @Throws(IOException::class)
    private fun decrypt(link: Link, inputStream: InputStream): String {
        // Runs the raw stream through DrmDecoder for this link and reads the result whole as UTF-8
        // text; use closes the reader even if reading fails.
        val drmDecoder = DrmDecoder()
        var dataStream = drmDecoder.decoding(inputStream, link, null)
        return dataStream.bufferedReader().use { it.readText() }
    }

}
