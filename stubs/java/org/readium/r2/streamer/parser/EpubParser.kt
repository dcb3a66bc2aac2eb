// Small working replacement for Readium r2's EPUB parser, which is not on Maven Central (see README).
package org.readium.r2.streamer.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.parser.Parser
import org.readium.r2.shared.Link
import org.readium.r2.shared.Publication
import org.readium.r2.streamer.container.Container
import java.net.URI

class PubBox(val publication: Publication, val container: Container)

/**
 * Reads META-INF/container.xml for the OPF, the OPF's manifest and spine for the reading order,
 * and the nav document (or the NCX) for the table of contents. Returns null when the file is not
 * an EPUB it can read.
 */
class EpubParser {
    fun parse(fileAtPath: String, title: String): PubBox? {
        return try {
            val container = Container(fileAtPath)
            val opfPath = xml(container, "META-INF/container.xml").selectFirst("rootfile")!!.attr("full-path")
            val opf = xml(container, opfPath)
            val manifest = opf.select("manifest > item").associateBy { it.attr("id") }
            val publication = Publication(opf.selectFirst("metadata > dc|title, metadata > title")?.text() ?: title)
            for (itemref in opf.select("spine > itemref")) {
                val item = manifest[itemref.attr("idref")] ?: continue
                publication.readingOrder.add(Link(resolve(opfPath, item.attr("href")), item.attr("media-type")))
            }
            val nav = manifest.values.firstOrNull { it.attr("properties").split(" ").contains("nav") }
            if (nav != null) {
                val navPath = resolve(opfPath, nav.attr("href")).substring(1)
                val doc = xml(container, navPath)
                val toc = doc.select("nav").firstOrNull { it.attr("epub:type") == "toc" } ?: doc.selectFirst("nav")
                toc?.select("a")?.forEach {
                    publication.tableOfContents.add(Link(resolve(navPath, it.attr("href")), null, it.text()))
                }
            } else {
                val ncx = manifest[opf.selectFirst("spine")?.attr("toc")]
                if (ncx != null) {
                    val ncxPath = resolve(opfPath, ncx.attr("href")).substring(1)
                    xml(container, ncxPath).select("navPoint").forEach {
                        publication.tableOfContents.add(Link(resolve(ncxPath, it.selectFirst("content")!!.attr("src")),
                            null, it.selectFirst("navLabel")?.text()))
                    }
                }
            }
            PubBox(publication, container)
        } catch (e: Exception) {
            null
        }
    }

    private fun xml(container: Container, path: String): Document =
        container.dataInputStream(path).use { Jsoup.parse(it, "UTF-8", "", Parser.xmlParser()) }

    /** href relative to the file at base, as a "/"-rooted path inside the container. */
    private fun resolve(base: String, href: String): String =
        URI("/" + base).resolve(href).path
}
