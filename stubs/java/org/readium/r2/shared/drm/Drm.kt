// Small working replacement for Readium r2's DRM description, which is not on Maven Central (see README).
package org.readium.r2.shared.drm

class Drm(val brand: String? = null)
