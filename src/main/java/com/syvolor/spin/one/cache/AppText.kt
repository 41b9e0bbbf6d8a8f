/*
 * Mutable holder for one language's name and description of an app.
 */
package com.syvolor.spin.one.cache

class AppText {
    var name: String? = null
    var desc: String? = null
}
