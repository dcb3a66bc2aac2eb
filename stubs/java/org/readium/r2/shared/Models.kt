// Small working replacement for the Readium r2 shared models, which are not on Maven Central (see README).
package org.readium.r2.shared

import java.io.Serializable

/** A resource of the publication; href is rooted at "/" inside the EPUB container. */
class Link(var href: String? = null, var typeLink: String? = null, var title: String? = null) : Serializable

/** The reading order (the OPF spine) and the table of contents (nav or NCX). */
class Publication(
    var title: String? = null,
    var readingOrder: MutableList<Link> = mutableListOf(),
    var tableOfContents: MutableList<Link> = mutableListOf()
) : Serializable

class Locations(var cfi: String? = null) : Serializable

class LocatorText(var before: String? = null, var hightlight: String? = null, var after: String? = null) : Serializable
