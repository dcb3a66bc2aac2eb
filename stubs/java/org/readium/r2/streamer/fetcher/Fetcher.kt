// Small working replacement for Readium r2's fetcher, which is not on Maven Central (see README).
package org.readium.r2.streamer.fetcher

import org.readium.r2.shared.Publication
import org.readium.r2.streamer.container.Container

class Fetcher(val publication: Publication, val container: Container)
