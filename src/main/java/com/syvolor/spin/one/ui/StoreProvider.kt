/*
 * Implementers return their BannerHolder, or null, which callers must handle.
 */
package com.syvolor.spin.one.ui

import app.ads.frequency.BannerHolder

interface StoreProvider {
    fun getStore(): BannerHolder?
}
