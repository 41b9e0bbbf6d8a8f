/*
 * Adds unencrypted accessors for ints, longs and strings to the encrypted ones inherited from
 * EncryptedPreferences, so subclasses can use both kinds. Getters fall back to 0, 0L or "" when
 * the key is missing or the read throws. Setters write through the editor the caller passes in.
 */
package app.data.prefs

import android.content.SharedPreferences

open class TypedPreferences : EncryptedPreferences() {

    protected fun getInt(preferences: SharedPreferences, tag: String): Int {
        var result = 0

        try {
            // SharedPreferences throws ClassCastException when the key holds another type, such as
            // a string stored by writeInt, and the catch turns that into 0.
            result = preferences.getInt(tag, 0)
        } catch (e: Exception) {
            //do nothing
        }

        return result
    }

    protected fun getLong(preferences: SharedPreferences, tag: String): Long {
        var result = 0L

        try {
            result = preferences.getLong(tag, 0)
        } catch (e: Exception) {
            //do nothing
        }

        return result
    }

    protected fun getString(preferences: SharedPreferences, tag: String): String {
        var result = ""

        try {
            // Returns the stored text as it is, so a value written by writeString comes back still
            // encrypted because nothing is decrypted here.
            val value = preferences.getString(tag, "") ?: ""
            result = value
        } catch (e: Exception) {
        }

        return result
    }

    protected fun putInt(preferencesEditor: SharedPreferences.Editor, tag: String, value: Int) {
        try {
            // This stores a native int, which readInt does not read because it expects a string
            // under the key.
            preferencesEditor.putInt(tag, value)
            preferencesEditor.apply()
            preferencesEditor.commit()
        } catch (e: Exception) {
            //do nothing
        }

    }

    protected fun putLong(preferencesEditor: SharedPreferences.Editor, tag: String, value: Long) {
        try {
            preferencesEditor.putLong(tag, value)
            preferencesEditor.apply()
            preferencesEditor.commit()
        } catch (e: Exception) {
            //do nothing
        }

    }

    protected fun putString(preferencesEditor: SharedPreferences.Editor, tag: String, value: String) {
        try {
            preferencesEditor.putString(tag, value)
            preferencesEditor.apply()
            preferencesEditor.commit()
        } catch (e: Exception) {
        }

    }
}
