// Small working replacement for Readium r2's application context holder (see README).
package org.readium.r2.streamer

import android.content.Context

class ClientAppContext {
    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun init(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun get(): Context = context
    }
}
