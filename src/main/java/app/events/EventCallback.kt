/*
 * Declares three no-argument callbacks implementers provide: prepare, dispose, refresh.
 */
package app.events

interface EventCallback {
    public fun prepare()
    
    public fun dispose()
    
    public fun refresh()
}
