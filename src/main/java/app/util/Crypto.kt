/*
 * Encrypts and decrypts strings with AES, using a key derived by PBKDF2 from the fixed secretKey
 * text, and carries ciphertext as uppercase hex. encrypt and decrypt pass secretKey to private
 * helpers that each run the derivation again, so both directions get the same key. bytesToHex and
 * hexToBytes convert between cipher bytes and hex text.
 */
package app.util

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class Crypto {
    private val secretKey = "REPLACE_WITH_SECRET_KEY"
    private val keyAlgorithm = "PBKDF2WithHmacSHA1"
    private val algorithm = "AES"
    private val hexChars = "0123456789ABCDEF"

    private fun decryptData(key: String, data: String): String {
        val factory = SecretKeyFactory.getInstance(keyAlgorithm)
        // The key text doubles as the PBKDF2 salt
        val genKey = factory.generateSecret(PBEKeySpec(key.toCharArray(), key.toByteArray(), 128, 256))
        val secretKey = SecretKeySpec(genKey.encoded, algorithm)
        val cipher = Cipher.getInstance(algorithm)
        cipher.init(Cipher.DECRYPT_MODE, secretKey)
        val decrypted = cipher.doFinal(hexToBytes(data))
        // This decoding and toByteArray in encryptData both use Kotlin's default UTF-8, so text
        // survives the round trip.
        return String(decrypted)
    }

    private fun encryptData(key: String, data: String): String {
        val factory = SecretKeyFactory.getInstance(keyAlgorithm)
        val genKey = factory.generateSecret(PBEKeySpec(key.toCharArray(), key.toByteArray(), 128, 256))
        val secretKey = SecretKeySpec(genKey.encoded, algorithm)
        val cipher = Cipher.getInstance(algorithm)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val bytesData = data.toByteArray()
        val encrypted = cipher.doFinal(bytesData)
        return bytesToHex(encrypted)
    }

    /**
     * Reads two hex digits per byte and drops an odd trailing digit. A non-hex pair throws
     * NumberFormatException. For example, "0AFF" gives 10 and -1, because 255 narrows to a signed
     * byte.
     */
    private fun hexToBytes(data: String): ByteArray {
        val bytes = ByteArray(data.length / 2)
        for (i in bytes.indices) {
            bytes[i] = data.substring(2 * i, 2 * i + 2).toInt(16).toByte()
        }
        return bytes
    }

    /**
     * Writes the high nibble and then the low nibble. Masking with 0xF after the shift discards
     * the sign-extended bits, so byte -1 becomes "FF".
     */
    private fun bytesToHex(data: ByteArray): String {
        val buffer = StringBuffer(data.size * 2)
        for (byte in data) {
            buffer.append(hexChars.get((byte.toInt() shr 4) and 0xF))
            buffer.append(hexChars.get(byte.toInt() and 0xF))
        }
        return buffer.toString()
    }

    fun decrypt(data: String): String {
        return decryptData(secretKey, data)
    }

    fun encrypt(data: String): String {
        return encryptData(secretKey, data)
    }
}
