/*
 * Moves one book's reading data from its older per-book SharedPreferences (last read position,
 * bookmarks and highlights) into the app database, then opens the book and finishes. onCreate
 * parses the EPUB and serves it from a local FolioServer, whose URL becomes the base of the
 * Retrofit API used for every lookup. The steps form one asynchronous chain: the read locator,
 * then bookmarks one spine index at a time, then highlights one at a time from the end of the
 * list. Each response or failure starts the next step. After each item the remaining legacy data
 * is written back to prefs, so an interrupted run resumes with only what is left.
 */
package com.gallelio.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gallelio.GalleLio
import com.gallelio.db.entity.Bookmark
import com.gallelio.db.entity.Highlight
import com.gallelio.model.BookmarkLegacy
import com.gallelio.model.HighlightLegacy
import com.gallelio.model.HighlightStyle
import com.gallelio.model.LocatorWithText
import com.gallelio.model.locators.ReadLocator
import com.gallelio.streamer.server.FolioServer
import com.gallelio.util.AppUtil
import com.gallelio.util.FileUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.readium.r2.shared.Link
import org.readium.r2.streamer.parser.EpubParser
import org.readium.r2.streamer.parser.PubBox
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import java.util.Locale

/**
 * Started with the extras from buildArgs; ends by handing over to GalleLio.openBook and finishing
 * itself.
 */
open class MigrationActivity : AppCompatActivity() {

    private lateinit var bookId: String
    /**
     * Also names the legacy prefs file through getLegacyBookPrefs.
     */
    private lateinit var epubSourcePath: String
    private var bookUrl: String? = null
    private lateinit var prefs: SharedPreferences

    /**
     * Used both as the server mount path and as the prefix of each migrated highlight's href.
     */
    private lateinit var bookFileName: String

    private var r2StreamerServer: FolioServer? = null
    private lateinit var pubBox: PubBox
    /**
     * The publication's reading order; legacy spine indices are checked against its bounds before
     * any request.
     */
    private lateinit var spine: List<Link>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! calls here sit outside the try, so a missing book id or path extra throws before
        // migration starts.
        bookId = intent.getStringExtra(FolioActivity.EXTRA_BOOK_ID)!!
        epubSourcePath = intent.getStringExtra(FolioActivity.EXTRA_EPUB_PATH)!!
        bookUrl = intent.getStringExtra(FolioActivity.EXTRA_BOOK_URL)
        prefs = getLegacyBookPrefs(this, epubSourcePath)

        // An exception thrown here skips straight to onMigrationComplete, which deletes all legacy
        // keys. Failures inside later callbacks are not caught by this block.
        try {
            initBook()
            migrateReadLocator()
        } catch (e: Exception) {
            e.printStackTrace()
            onMigrationComplete()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        r2StreamerServer?.stop()
        // The shared Retrofit client and API are cleared only when the activity is really
        // finishing, not on a configuration change.
        if (isFinishing) {
            GalleLio.get().retrofit = null
            GalleLio.get().r2StreamerApi = null
        }
    }

    private fun initBook() {
        bookFileName = FileUtil.getEpubFilename(
            this, FolioActivity.EpubSourceType.SD_CARD, epubSourcePath, 0
        )

        val epubParser = EpubParser()
        // The !! throws if parsing returns null, and onCreate's catch then ends the migration.
        pubBox = epubParser.parse(epubSourcePath, "")!!
        spine = pubBox.publication.readingOrder

        val portNumber = intent.getIntExtra("com.gallelio.extra.PORT_NUMBER", 8080)
        // The port actually used may differ from the requested one (default 8080), so the URL
        // below is built from availablePortNumber.
        val availablePortNumber = AppUtil.getAvailablePortNumber(portNumber)
        r2StreamerServer = FolioServer(availablePortNumber)
        r2StreamerServer!!.addEpub(pubBox.publication, pubBox.container, "/$bookFileName", null)
        r2StreamerServer!!.start()

        val streamerUrl = String.format("%s:%d/%s/", "http://127.0.0.1", availablePortNumber, bookFileName)
        GalleLio.initRetrofit(Uri.parse(streamerUrl).toString())
    }

    private fun migrateReadLocator() {
        // Each step checks this, so a destroyed activity stops the chain instead of continuing
        // from a late callback.
        if (isDestroyed) return

        // The index and offset are removed whether the lookup succeeded or not, so the read
        // position is tried only once.
        fun onNext() {
            prefs.edit()
                .remove(KEY_INDEX)
                .remove(KEY_OFFSET)
                .apply()

            migrateBookmarks()
        }

        val readLocator = getReadLocatorToMigrate(prefs)
        // A missing or -1 index fails this range check; with 10 spine items, index 10 is also
        // skipped without a request.
        if (readLocator != null && spine.indices.contains(readLocator[KEY_INDEX])) {
            val spineIndex = readLocator[KEY_INDEX]!!
            val offset = readLocator[KEY_OFFSET]!!

            // Only the first returned locator is used for the single offset sent.
            GalleLio.get().r2StreamerApi!!.searchTextPosition(spineIndex, listOf(offset))
                .enqueue(object : Callback<List<LocatorWithText?>> {

                    override fun onResponse(call: Call<List<LocatorWithText?>>, response: Response<List<LocatorWithText?>>) {
                        try {
                            val locators = response.body()

                            if (!locators.isNullOrEmpty()) {
                                val readLocator = ReadLocator(
                                    bookId,
                                    locators.get(0)!!.spineIndex,
                                    locators.get(0)!!.href,
                                    locators.get(0)!!.created,
                                    locators.get(0)!!.locations
                                )

                                val folioReadLocator = com.gallelio.db.entity.ReadLocator(
                                    bookId, Date(readLocator.created), readLocator
                                )
                                GalleLio.get().appDb.readLocatorDao().insert(folioReadLocator)
                            }
                        } catch (e: NullPointerException) {
                            // Skip the read locator if its data is incomplete
                        }

                        onNext()
                    }

                    override fun onFailure(call: Call<List<LocatorWithText?>>, t: Throwable) {
                        onNext()
                    }
                })

        } else {
            onNext()
        }
    }

    private fun migrateBookmarks() {
        if (isDestroyed) return

        // Out-of-range indices are filtered out here. Because updateBookmarksToMigrate rewrites
        // the prefs from this filtered map, they vanish after the first index is processed.
        val bookmarkCfis = getBookmarksToMigrate(prefs).filter { entry ->
            spine.size > entry.key && entry.key >= 0
        }.toMutableMap()

        val entry = bookmarkCfis.entries.firstOrNull()

        if (entry != null) {
            val spineIndex = entry.key

            // The list is re-read from prefs on the next call. apply() updates the in-memory prefs
            // at once, so the removed index is not seen again.
            fun onNext() {
                bookmarkCfis.remove(spineIndex)
                updateBookmarksToMigrate(prefs, bookmarkCfis)

                migrateBookmarks()
            }

            // All stored positions for this spine index go in one request, and each non-null
            // locator returned becomes a bookmark.
            GalleLio.get().r2StreamerApi!!.searchTextPosition(spineIndex, entry.value)
                .enqueue(object : Callback<List<LocatorWithText?>> {

                    override fun onResponse(call: Call<List<LocatorWithText?>>, response: Response<List<LocatorWithText?>>) {
                        val locators = response.body()
                            ?: emptyList()

                        locators.forEach { locator ->
                            if (locator != null) {
                                val bookmark = Bookmark(
                                    bookId,
                                    Date(locator.created),
                                    spineIndex,
                                    locator.href,
                                    locator.locations,
                                    locator.cfiTextContent
                                )

                                GalleLio.get().appDb.bookmarkDao().insert(bookmark)
                            }
                        }

                        onNext()
                    }

                    override fun onFailure(call: Call<List<LocatorWithText?>>, t: Throwable) {
                        onNext()
                    }
                })
        } else {
            // No valid indices remain, so the chain moves on.
            migrateHighlights()
        }
    }

    private fun migrateHighlights() {
        if (isDestroyed) return

        // Re-reading drops texts shorter than 4 characters each time. The last element is
        // processed and removed, so the list shrinks by one per call until it is empty.
        val highlights = getHighlightsToMigrate(prefs).toMutableList()

        if (highlights.isEmpty()) {
            onMigrationComplete()
            return
        }

        fun onNext() {
            highlights.removeAt(highlights.size - 1)
            updateHighlightsToMigrate(prefs, highlights)

            migrateHighlights()
        }

        // Migrate highlights from the end of the list
        val highlight = highlights.last()

        // Unusable entries are dropped without a request: empty text, an index outside the spine,
        // or a missing start.
        if (highlight.displayText.isNullOrEmpty() || !spine.indices.contains(highlight.index)
            || highlight.start == null
        ) {
            onNext()
            return
        }

        // Newlines are searched as spaces. The original text is still used below to count them.
        val displayText = highlight.displayText!!.replace("\n", " ")
        GalleLio.get().r2StreamerApi!!
            .searchHighlight(highlight.index!!, displayText, highlight.start!!)
            .enqueue(object : Callback<ResponseBody> {

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val data = response.body()?.string()
                    // A literal "null" body, in any letter case, counts as no match.
                    if (!data.isNullOrEmpty() && data.lowercase(Locale.getDefault()) != "null") {
                        // The prefix and quotes are removed before splitting on "$"; for example,
                        // "type:textContent|120$125" becomes ["120", "125"].
                        val rangyParts = data
                            .replace("type:textContent|", "")
                            .replace("\"", "")
                            .split("$")
                            .toMutableList()
                        // Each line break in the display text adds three characters to the end offset
                        val markupCount = highlight.displayText!!.split("\n").size - 1
                        // Example: the text "ab\ncd" is searched as "ab cd" (length 5) with one
                        // break, so a start of 120 gives an end of 120 + 5 + 3 = 128.
                        val endContainerOffset = markupCount * 3
                        val endContainerEnd = rangyParts[0].toInt() + displayText.length + endContainerOffset
                        rangyParts[1] = endContainerEnd.toString()
                        val rangy = rangyParts.joinToString("$")

                        // Every migrated highlight gets the yellow style and the current time, not
                        // the time it was first created.
                        val highlightFinal = Highlight(
                            bookId,
                            displayText,
                            Date(),
                            HighlightStyle.classForStyle(HighlightStyle.Yellow),
                            highlight.index!!,
                            bookFileName  + "$" + spine[highlight.index!!].href,
                            rangy
                        )

                        GalleLio.get().appDb.highlightDao().insert(highlightFinal)
                    }

                    onNext()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onNext()
                }
            })
    }

    private fun onMigrationComplete() {
        prefs.edit()
            .remove(KEY_INDEX)
            .remove(KEY_OFFSET)
            .remove(KEY_BOOKMARKS)
            .remove(KEY_HIGHLIGHTS)
            .apply()

        // A read locator inserted earlier in the chain is handed to GalleLio before the book
        // opens.
        GalleLio.get().appDb.readLocatorDao().find(bookId)?.let { locator ->
            GalleLio.get().setReadLocator(locator.folioReadLocator)
        }

        GalleLio.get().openBook(epubSourcePath, bookId, bookUrl)

        finish()
    }

    companion object {

        /**
         * Key names as stored in the legacy prefs; the index and offset keys end with a colon.
         */
        private const val KEY_INDEX = "index:"
        private const val KEY_OFFSET = "offset:"
        private const val KEY_BOOKMARKS = "bookmarks"
        private const val KEY_HIGHLIGHTS = "highlights"

        /**
         * Packs the three extras that onCreate reads back.
         */
        fun buildArgs(bookId: String, epubSourcePath: String, bookUrl: String): Bundle {
            return Bundle().apply {
                putString(FolioActivity.EXTRA_BOOK_ID, bookId)
                putString(FolioActivity.EXTRA_EPUB_PATH, epubSourcePath)
                putString(FolioActivity.EXTRA_BOOK_URL, bookUrl)
            }
        }

        /**
         * Checking highlights can also rewrite the prefs, because getHighlightsToMigrate saves its
         * filtered list.
         */
        fun isDataToMigrate(context: Context, epubFilePath: String): Boolean {
            val prefs = getLegacyBookPrefs(context, epubFilePath)

            return getReadLocatorToMigrate(prefs) != null
                    || getBookmarksToMigrate(prefs).isNotEmpty()
                    || getHighlightsToMigrate(prefs).isNotEmpty()
        }

        /**
         * Both keys must exist. The defaults of -1 and 0 only apply if a stored value is missing.
         */
        private fun getReadLocatorToMigrate(prefs: SharedPreferences): Map<String, Int>? {
            return if (prefs.contains(KEY_INDEX) && prefs.contains(KEY_OFFSET)) {
                mapOf(KEY_INDEX to prefs.getInt(KEY_INDEX, -1), KEY_OFFSET to prefs.getInt(KEY_OFFSET, 0))
            } else null
        }

        /**
         * Groups positions by spine index. Entries without an index or a position are dropped, and
         * identical JSON strings were already merged by the string set.
         */
        private fun getBookmarksToMigrate(prefs: SharedPreferences): MutableMap<Int, MutableList<Int>> {
            val bookmarks: MutableMap<Int, MutableList<Int>> = mutableMapOf()
            if (prefs.contains(KEY_BOOKMARKS)) {
                val strings = prefs.getStringSet(KEY_BOOKMARKS, HashSet())!!
                strings.forEach { bookmarkText ->
                    val bookmark = Gson().fromJson(bookmarkText, BookmarkLegacy::class.java)
                    if (bookmark.index != null && bookmark.position != null) {
                        if (!bookmarks.containsKey(bookmark.index!!)) {
                            bookmarks[bookmark.index!!] = mutableListOf()
                        }
                        bookmarks[bookmark.index!!]!!.add(bookmark.position!!)
                    }
                }
            }

            return bookmarks
        }

        private fun getHighlightsToMigrate(prefs: SharedPreferences): MutableList<HighlightLegacy> {
            // A missing key parses as "[]" and gives an empty list.
            val listType = object : TypeToken<List<HighlightLegacy>>() {}.type
            val highlights: List<HighlightLegacy> = Gson().fromJson(
                prefs.getString(KEY_HIGHLIGHTS, "[]"),
                listType
            )

            val highlightsCleaned = highlights
                .filter { highlight -> (highlight.displayText?.length ?: 0) >= 4 }
                .toMutableList()

            // The cleaned list is saved only when entries were removed.
            if (highlights.size != highlightsCleaned.size) {
                updateHighlightsToMigrate(prefs, highlightsCleaned)
            }

            return highlightsCleaned
        }

        /**
         * Rebuilds the string set from the remaining index and position pairs. An empty map stores
         * an empty set, which later reads as no bookmarks.
         */
        private fun updateBookmarksToMigrate(prefs: SharedPreferences, bookmarks: Map<Int, List<Int>>) {
            val bookmarkSet: MutableSet<String> = mutableSetOf()
            bookmarks.forEach { bookmark ->
                bookmark.value.forEach { value ->
                    val bookmarkLegacy = BookmarkLegacy(
                        null,
                        null,
                        bookmark.key,
                        value
                    )
                    bookmarkSet.add(Gson().toJson(bookmarkLegacy))
                }
            }

            prefs.edit()
                .putStringSet(KEY_BOOKMARKS, bookmarkSet)
                .apply()
        }

        private fun updateHighlightsToMigrate(prefs: SharedPreferences, highlights: MutableList<HighlightLegacy>) {
            prefs.edit()
                .putString(KEY_HIGHLIGHTS, Gson().toJson(highlights))
                .apply()
        }

        /**
         * The prefs file name is the hex hashCode of the path with only a trailing ".epub"
         * removed. For example, "/sdcard/a.epub" hashes "/sdcard/a", directory included.
         */
        private fun getLegacyBookPrefs(context: Context, epubFilePath: String): SharedPreferences {
            var bookName = epubFilePath
            if (bookName.endsWith(".epub")) {
                bookName = bookName.substring(0, bookName.length - ".epub".length)
            }

            return context.getSharedPreferences(Integer.toHexString(bookName.hashCode()), Context.MODE_PRIVATE)
        }
    }
}
