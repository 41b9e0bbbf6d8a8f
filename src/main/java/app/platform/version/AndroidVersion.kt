/*
 * Reads the device API level once, when the object is first used, and turns it into fixed boolean
 * flags for five platform releases. The getters below simply return those flags, so a flag never
 * changes during the process.
 */
package app.platform.version

import android.os.Build

object AndroidVersion {

    @Suppress("PrivatePropertyName", "LocalVariableName")
    private val SDK = Build.VERSION.SDK_INT

    /**
     * The comparisons are strict: each flag holds from the level after the named constant.
     */
    private val isJellyBeanMr1Supported = SDK > Build.VERSION_CODES.JELLY_BEAN
    private val isLollipopSupported = SDK > Build.VERSION_CODES.KITKAT_WATCH
    private val isMarshmallowSupported = SDK > Build.VERSION_CODES.LOLLIPOP_MR1
    private val isNougatSupported = SDK > Build.VERSION_CODES.M
    /**
     * True from API 28 onward, the level after O_MR1.
     */
    private val isPieSupported = SDK > Build.VERSION_CODES.O_MR1

    fun isJellyBeanMr1(): Boolean {
        return isJellyBeanMr1Supported
    }

    fun isLollipop(): Boolean {
        return isLollipopSupported
    }

    fun isMarshmallow(): Boolean {
        return isMarshmallowSupported
    }

    fun isNougat(): Boolean {
        return isNougatSupported
    }

    fun isPie(): Boolean {
        return isPieSupported
    }
}
