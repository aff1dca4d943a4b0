package com.intel.context.auth.storage;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class that will encrypt and decrypt access token values using previously stored secret keys.
 */
public final class TokenCipher {

    private static TokenCipher instance = null;

    /**
     * The key store is asked for on every call, so a key that could not be loaded before is tried
     * again.
     */
    private final Context applicationContext;

    private TokenCipher(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static TokenCipher getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new TokenCipher(applicationContext);
        }

        return instance;
    }

    private static final String CRYPTO_TAG = "Crypto";
    /**
     * Encrypts a string using a pre-generated shared secret key.
     * @param cleartext The string to be encrypted.
     * @return The encrypted string.
     */
    public String encrypt(String cleartext) {
        // Null if the key store failed to create or load the key.
        byte[] key = AuthKeyStore.getInstance(applicationContext).getKey("ENCRYPTION_KEY");

        byte[] result = null;

        try {
            byte[] raw = cleartext.getBytes("UTF-8");

            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // "AES" alone selects the provider's default mode and padding. decrypt uses the same
            // transformation string, so the two must stay in step.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            result = cipher.doFinal(raw);
        } catch (Exception e) {
            Log.e(CRYPTO_TAG,  "Error encrypting");
        }

        if (result == null) {
            return null;
        }

        // Encrypted values will be represented as a string containing the Base64 representation of
        // the encrypted byte array.
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * Decrypts a string using a pre-generated shared secret key.
     * @param encryptedtext The string to be decrypted.
     * @return The decrypted string.
     */
    public String decrypt(String encryptedtext) {
        String decrypted = null;

        try {
            // Same key tag as encrypt. A different key makes doFinal fail, and null is returned.
            byte[] key = AuthKeyStore.getInstance(applicationContext).getKey("ENCRYPTION_KEY");

            // since the encrypted values are represented as Base64 strings containing the byte
            // arrays, we need to decode these values first.
            byte[] encrypted = Base64.decode(encryptedtext, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // UTF-8 mirrors the getBytes("UTF-8") call in encrypt.
            decrypted = new String (cipher.doFinal(encrypted), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.e(CRYPTO_TAG,  "Error Decrypting");
        } catch (Exception e) {
            // Any failure, including bad Base64 or a wrong key, is only logged, and null is
            // returned.
            Log.e(CRYPTO_TAG,  "Error Decrypting");

        }
        return decrypted;
    }
}
