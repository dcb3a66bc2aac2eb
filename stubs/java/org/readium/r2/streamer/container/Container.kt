// Small working replacement for Readium r2's EPUB container, which is not on Maven Central (see README).
package org.readium.r2.streamer.container

import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.zip.ZipFile

/** The EPUB zip at path; each resource is read whole, by its path inside the zip. */
class Container(val path: String) {
    fun dataInputStream(relativePath: String): InputStream {
        ZipFile(path).use { zip ->
            val entry = zip.getEntry(relativePath) ?: throw FileNotFoundException(relativePath)
            return ByteArrayInputStream(zip.getInputStream(entry).use { it.readBytes() })
        }
    }
}
