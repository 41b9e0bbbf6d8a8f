// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics), which no
// registry here serves: keeps each logged event in a list tests can read and writes it to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.Collections

class FirebaseAnalytics private constructor() {
    class Event(val name: String, val params: Bundle)

    val events: MutableList<Event> = Collections.synchronizedList(ArrayList())

    @Suppress("DEPRECATION")
    fun logEvent(name: String, params: Bundle?) {
        /**
         * Names go unchecked here. Firebase drops events whose names break its rules.
         */
        val copy = Bundle(params ?: Bundle.EMPTY)
        events.add(Event(name, copy))
        Log.i("FirebaseAnalytics", name + copy.keySet().sorted().joinToString(", ", " {", "}") { "$it=${copy.get(it)}" })
    }

    companion object {
        private val instance = FirebaseAnalytics()

        /** One instance per process, whichever context asks. */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
