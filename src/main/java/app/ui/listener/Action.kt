/*
 * Single-method callback that runs one action, with no arguments or result.
 */
package app.ui.listener

interface Action {
    fun perform()
}
