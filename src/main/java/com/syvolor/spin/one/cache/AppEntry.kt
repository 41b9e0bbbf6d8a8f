package com.syvolor.spin.one.cache

import java.util.HashMap

class AppEntry {
    var icon: String? = null
    var packageName: String? = null
    var tag: Boolean? = null
    var enabled: Boolean? = null

    val texts = HashMap<String, AppText>()

    // Falls back to English, then to an empty text
    fun getText(language: String): AppText {
        // Returns the requested language, else English, else an empty text whose fields are null.
        return texts[language] ?: return texts["en"] ?: AppText()
    }
}
