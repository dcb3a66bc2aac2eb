// Small working replacement for Readium r2's DRM decoder hook, which is not on Maven Central (see README).
package org.readium.r2.streamer.fetcher

import org.readium.r2.shared.Link
import org.readium.r2.shared.drm.Drm
import java.io.InputStream

/** Passes every resource through the decoder the app set; without one it passes unchanged. */
class DrmDecoder {
    interface Decoder {
        fun decode(inputStream: InputStream, link: Link, drm: Drm?): InputStream
    }

    fun decoding(input: InputStream, link: Link, drm: Drm?): InputStream =
        decoder?.decode(input, link, drm) ?: input

    companion object {
        var decoder: Decoder? = null
    }
}
