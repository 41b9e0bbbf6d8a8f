// Stand-in for the licence library's checker, kept under the minified name the app calls
// (com.google.android.vending.licensing.l.a), which no registry here serves. There is no licence
// server: every check is refused as not licensed, and nothing lets it pass.
package com.google.android.vending.licensing.l

import android.app.Activity
import android.os.Handler
import android.os.Looper

@Suppress("ClassName", "UNUSED_PARAMETER")
class a(
    activity: Activity,
    publicKey: String,
    private val allow: (Int) -> Unit,
    private val dontAllow: (Int, Boolean) -> Unit,
    private val applicationError: (Int) -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    private var released = false

    /** Checks the licence: the answer, posted on the main looper, is always not licensed, no retry. */
    fun e() {
        if (released) return
        // Always refused here, while the library asks the licence server.
        handler.post { dontAllow(NOT_LICENSED, false) }
    }

    /** Releases the checker: no further callbacks. */
    fun a() {
        released = true
        handler.removeCallbacksAndMessages(null)
    }

    private companion object {
        const val NOT_LICENSED = 561
    }
}
