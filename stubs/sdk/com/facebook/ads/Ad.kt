// Stand-in for the ad network SDK's Ad, AdError and AdSize (com.facebook.ads), which no registry
// here serves: only the members the app calls.
package com.facebook.ads

interface Ad

class AdError(val errorCode: Int, val errorMessage: String)

class AdSize private constructor(val height: Int) {
    companion object {
        @JvmField val BANNER_HEIGHT_50 = AdSize(50)
        @JvmField val BANNER_HEIGHT_90 = AdSize(90)
        /**
         * Only the height is kept here. The SDK's AdSize also has a width.
         */
        @JvmField val RECTANGLE_HEIGHT_250 = AdSize(250)
    }
}
