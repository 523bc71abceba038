/*
 * Stores the checkout config string in SharedPreferences, encrypted with an AES key kept in the
 * Android keystore under one alias. getSecretKey returns that key or creates it on first use, and
 * every public method calls it first. encrypt prefixes the ciphertext with the random IV and
 * Base64-encodes the result. decrypt splits that layout apart again. Failures in the key and
 * cipher helpers are logged and turned into null. getConfig's error path also clears the whole
 * preferences file.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.os.Build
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

object SecureConfigStore {

    @JvmStatic
    fun saveConfig(context: Context, data: String?) {
        // Makes sure the keystore key exists before the preferences are touched
        getSecretKey(context)
        val payuSharedPref = context.getSharedPreferences("CheckoutProPreference", Context.MODE_PRIVATE)
        val payuSharedPrefEditor = payuSharedPref.edit()
        // When data is null nothing is written, and apply commits an empty edit.
        if(data != null && payuSharedPrefEditor != null){
            // If encryption fails, null is stored here instead of ciphertext.
            payuSharedPrefEditor.putString("checkoutpro_config" , encrypt(context,data))
        }
        payuSharedPrefEditor?.apply()
    }
    @JvmStatic
    fun getConfig( context: Context): String? {
        try {
            getSecretKey(context)
            val payuSharedPref = context.getSharedPreferences("CheckoutProPreference", Context.MODE_PRIVATE)
            // When nothing is stored, the default "" reaches decrypt, which fails inside its own
            // catch and returns null.
            val configString = payuSharedPref.getString("checkoutpro_config", "")
            var data: String? = null
            configString?.let {
                data = decrypt(context, it)
            }
            return data
        }catch (e: Exception){
            try {
                getSecretKey(context)
                val payuSharedPref = context.getSharedPreferences("CheckoutProPreference", Context.MODE_PRIVATE)
                payuSharedPref?.edit()?.clear()?.apply()
            }catch (e: Exception){

            }
        }
        return ""
    }

    @JvmStatic
    fun clearConfig(context: Context) {
        getSecretKey(context)
        val payuSharedPref = context.getSharedPreferences("CheckoutProPreference", Context.MODE_PRIVATE)
        val editor = payuSharedPref.edit()
        // Only the config key is removed, unlike getConfig's error path, which clears the whole
        // file.
        editor?.remove("checkoutpro_config")
        editor?.apply()
    }

    /**
     * Reads a separate preferences file and returns the stored string as is, without passing it
     * through decrypt.
     */
    fun getMobileNumber(context: Context): String {
        getSecretKey(context)
        val payuSharedPref = context.getSharedPreferences("userTokenPref", Context.MODE_PRIVATE)
        val encryptedData = try {
            payuSharedPref.getString("mobileNumber", "") ?: ""
        } catch (e: Exception) {
            val editor = payuSharedPref.edit()
            editor?.remove("mobileNumber")
            editor?.apply()
            return ""
        }

        return encryptedData
    }


    private fun createKey(context: Context): SecretKey? {
        try {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            val keySpec: AlgorithmParameterSpec
            // From API 23, the key is AES-256 and limited to CBC with PKCS7 padding, which matches
            // the cipher string used in encrypt and decrypt.
            keySpec = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                KeyPairGeneratorSpec.Builder(context)
                    .setAlias("PayUKeyAlias")
                    .setKeySize(2048)
                    .build()
            } else {
                KeyGenParameterSpec.Builder("PayUKeyAlias", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setKeySize(256)
                    .build()
            }
            keyGenerator.init(keySpec)
            return keyGenerator.generateKey()
        } catch (e: Exception) {
            Log.d("${SecureConfigStore::class.java.simpleName}", "createKey:Exception" + e.localizedMessage)
        }
        return null
    }


    /**
     * If the keystore lookup throws, a new key is requested but null is returned, so encrypt and
     * decrypt do nothing for that call.
     */
    private fun getSecretKey(context: Context) = try {
        val ks = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null)
        (ks.getEntry("PayUKeyAlias", null) as? KeyStore.SecretKeyEntry)?.secretKey ?: createKey(context)
    } catch (e: java.lang.Exception) {
        Log.d("${SecureConfigStore::class.java.simpleName}", "getKeys:Exception" + e.localizedMessage)
        createKey(context)
        null
    }



    private fun decrypt(context: Context, encryptedData: String): String? {
        var decryptedText: String? = null
        try {
            val key = context.let { getSecretKey(it) }
            if (key != null) {

                // Base64.DEFAULT inserts line breaks on encode, so they are stripped before
                // decoding.
                val dataBytes = Base64.decode(encryptedData.replace("\n", ""), Base64.DEFAULT)
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // The first block, 16 bytes for AES, is the IV written by encrypt. The rest is
                // ciphertext.
                val iv = dataBytes.copyOfRange(0, cipher.blockSize)
                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
                decryptedText = String(cipher.doFinal(dataBytes.copyOfRange(cipher.blockSize, dataBytes.size)), Charsets.UTF_8)
            }
        } catch (e: Exception) {
            Log.d("${SecureConfigStore::class.java.simpleName}", "decrypt:Exception" + e.localizedMessage)
            return decryptedText
        }

        return decryptedText
    }
    private fun encrypt(context: Context, textToEncrypt: String): String? {
        var encryptedText: String? = null
        try {
            val key = getSecretKey(context)
            if (key != null) {
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // No IV is supplied, so the provider generates a random one, and it is read back
                // from cipher.iv after encryption.
                cipher.init(Cipher.ENCRYPT_MODE, key)
                val encryptedBytes = cipher.doFinal(textToEncrypt.toByteArray(Charsets.UTF_8))
                val iv = cipher.iv
                // Layout is IV then ciphertext. For example, a 5-byte text pads to 16 bytes,
                // giving 32 bytes combined and 44 Base64 characters.
                val combinedData = ByteArray(iv.size + encryptedBytes.size)
                System.arraycopy(iv, 0, combinedData, 0, iv.size)
                System.arraycopy(encryptedBytes, 0, combinedData, iv.size, encryptedBytes.size)
                encryptedText = Base64.encodeToString(combinedData,Base64.DEFAULT)
            }
            return encryptedText
        } catch (e: Exception) {
            Log.d("${SecureConfigStore::class.java.simpleName}", "encrypt:Exception" + e.localizedMessage)
        }
        return encryptedText
    }

}
