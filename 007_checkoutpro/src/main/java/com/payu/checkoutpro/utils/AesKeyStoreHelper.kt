/*
 * Gets or creates an AES key kept in the Android Keystore under one fixed alias, and uses it to
 * decrypt Base64 text whose first cipher block is the IV. decrypt calls getKey, which reads the
 * key from the keystore and falls back to createKey when no secret-key entry exists. Every method
 * catches any exception, logs it at debug level and returns null instead of throwing, so callers
 * see only a null result.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyStore
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

object AesKeyStoreHelper {

    fun createKey(context: Context): SecretKey? {
        return try {
            val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // API levels below 23 take the older spec type; level 23 and above get a spec limited
            // to encrypt and decrypt with CBC and PKCS7 padding, which the cipher string in
            // decrypt has to match.
            val spec: AlgorithmParameterSpec = if (android.os.Build.VERSION.SDK_INT < 23) {
                @Suppress("DEPRECATION")
                KeyPairGeneratorSpec.Builder(context).setAlias("PayUKeyAlias").build()
            } else {
                KeyGenParameterSpec.Builder("PayUKeyAlias", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build()
            }
            keyGen.init(spec)
            keyGen.generateKey()
        } catch (e: Exception) {
            Log.d(this::class.java.simpleName, "createKey:Exception${e.localizedMessage}")
            null
        }
    }

    fun getKey(context: Context): SecretKey? {
        return try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // A missing alias, or an entry that is not a secret key, falls through to createKey,
            // so the first call generates the key.
            val entry = keyStore.getEntry("PayUKeyAlias", null)
            (entry as? KeyStore.SecretKeyEntry)?.secretKey ?: createKey(context)
        } catch (e: Exception) {
            Log.d(this::class.java.simpleName, "getKeys:Exception${e.localizedMessage}")
            // Key creation is still tried here, but this call returns null whatever createKey
            // produced.
            createKey(context)
            null
        }
    }

    fun decrypt(context: Context, encryptedBase64: String): String? {
        return try {
            val key = getKey(context)
            if (key != null) {
                // Newlines are stripped before decoding, since Base64.DEFAULT output may be
                // wrapped.
                val encryptedData = Base64.decode(encryptedBase64.replace("\n", ""), Base64.DEFAULT)
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // The first block of the decoded data holds the IV
                val iv = encryptedData.copyOfRange(0, cipher.blockSize)
                val ivSpec = IvParameterSpec(iv)
                cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
                // For AES the block size is 16, so bytes 0 to 15 are the IV and the rest is
                // ciphertext; input shorter than one block throws and ends as null.
                val ciphertext = encryptedData.copyOfRange(cipher.blockSize, encryptedData.size)
                val data = cipher.doFinal(ciphertext)
                // Kotlin's String(ByteArray) decodes the plaintext as UTF-8.
                String(data)
            } else null
        } catch (e: Exception) {
            Log.d(this::class.java.simpleName, "${"decrypt"}:Exception${e.localizedMessage}")
            return null
        }
    }
}
