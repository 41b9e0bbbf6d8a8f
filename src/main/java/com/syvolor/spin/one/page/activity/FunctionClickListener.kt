/*
 * Wraps a Kotlin lambda as a View.OnClickListener, passing each clicked view straight to it.
 */
package com.syvolor.spin.one.page.activity

import android.view.View

internal class FunctionClickListener internal constructor(private val function: (view: View) -> Unit) :
        View.OnClickListener {
        override fun onClick(v: View) {
            function(v)
        }

}
