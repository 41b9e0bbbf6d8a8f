// Stand-in for the ad network SDK's load configs (com.facebook.ads), which no registry here
// serves: buildLoadAdConfig().withAdListener(l).build(). AdCallbacks is the stand-in's own helper.
package com.facebook.ads

import android.os.Handler
import android.os.Looper

class AdLoadConfig<L>(val listener: L?) {
    class Builder<L> {
        private var listener: L? = null

        fun withAdListener(listener: L): Builder<L> {
            this.listener = listener
            return this
        }

        fun build() = AdLoadConfig(listener)
    }
}

/** Runs an ad's callbacks in order on the main looper until cancel(). */
internal class AdCallbacks {
    private val handler = Handler(Looper.getMainLooper())

    fun post(vararg steps: () -> Unit) {
        for (step in steps) handler.post { step() }
    }

    fun cancel() = handler.removeCallbacksAndMessages(null)

    companion object {
        fun blankIdError() = AdError(1002, "Blank placement id")
    }
}
