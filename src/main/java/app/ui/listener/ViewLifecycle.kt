/*
 * Callbacks fired when a view is shown and when it is hidden.
 */
package app.ui.listener

interface ViewLifecycle {
    fun onShow()
    fun onHide()
}
