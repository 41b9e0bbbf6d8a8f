/*
 * Stores booleans, ints and strings in SharedPreferences as strings passed through cipher.encrypt,
 * and reads booleans and ints back through cipher.decrypt and parsing. Subclasses pass in the
 * preferences object or editor on each call, since the class holds neither itself. Reads return
 * false or 0 when the key is missing, empty, or when decrypting or parsing throws.
 */
package app.data.prefs

import android.content.SharedPreferences
import app.util.Crypto

open class EncryptedPreferences {
    /**
     * The Crypto instance is created on the first read or write and reused for the life of this
     * object.
     */
    private val cipherLazy = lazy { Crypto() }
    private val cipher: Crypto
        get() = cipherLazy.value

    protected fun readBoolean(preferences: SharedPreferences, tag: String): Boolean {
        var result = false

        try {
            // A missing or null entry becomes the empty string, which is treated as unset and
            // never passed to decrypt.
            val value = preferences.getString(tag, "") ?: ""
            if (value != "") {
                // parseBoolean returns true only for "true", ignoring case, so any other decrypted
                // text gives false.
                result = java.lang.Boolean.parseBoolean(cipher.decrypt(value))
            }
        } catch (e: Exception) {
        }

        return result
    }

    protected fun readInt(preferences: SharedPreferences, tag: String): Int {
        var result = 0

        try {
            val value = preferences.getString(tag, "") ?: ""
            if (value != "") {
                // For example, a value that decrypts to "12" gives 12, while one that decrypts to
                // "abc" makes parseInt throw and the method returns 0.
                result = Integer.parseInt(cipher.decrypt(value))
            }
        } catch (e: Exception) {
            //do nothing
        }

        return result
    }

    protected fun writeBoolean(preferencesEditor: SharedPreferences.Editor, tag: String, value: Boolean) {
        try {
            // The boolean is stored as the encrypted text "true" or "false", which is the form
            // readBoolean parses back.
            preferencesEditor.putString(tag, cipher.encrypt(value.toString()))
            preferencesEditor.apply()
            preferencesEditor.commit()
        } catch (e: Exception) {
            //do nothing
        }

    }

    protected fun writeInt(preferencesEditor: SharedPreferences.Editor, tag: String, value: Int) {
        try {
            preferencesEditor.putString(tag, cipher.encrypt(value.toString()))
            preferencesEditor.apply()
            preferencesEditor.commit()
        } catch (e: Exception) {
            //do nothing
        }

    }

    protected fun writeString(preferencesEditor: SharedPreferences.Editor, tag: String, value: String) {
        try {
            preferencesEditor.putString(tag, cipher.encrypt(value))
            preferencesEditor.apply()
            preferencesEditor.commit()
        } catch (e: Exception) {
        }

    }
}
