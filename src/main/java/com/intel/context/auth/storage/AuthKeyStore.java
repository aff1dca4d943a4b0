package com.intel.context.auth.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Key store for authorization-related cryptographic keys.
 */
public final class AuthKeyStore {

    /**
     * Created with the first context given. Later calls return it regardless of their context,
     * unless it holds no key, in which case it is created again.
     */
    private static AuthKeyStore instance;

    /**
     * Holds only the ENCRYPTION_KEY entry, and only if construction succeeded. Otherwise it stays
     * empty.
     */
    private HashMap<String, SecretKey> keys;

    private static final String KEY_STORE_FILE_NAME = "auth_keystore";
    private static final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";
    private static final String KEY_ENCRYPTION = "ENCRYPTION_KEY";
    private static final String KEY_STORE_TAG = "AuthorizationKeyStore";

    /**
     * Creates a new authorization key store.
     * @param applicationContext Application context used to get files directory.
     */
    private AuthKeyStore(Context applicationContext) {
        this.keys = new HashMap<>();

        String fullKeyStorePath = applicationContext.getFilesDir().getAbsolutePath() +
                File.separator + KEY_STORE_FILE_NAME;

        // The 'keystore' is a file inside the application's files directory.
        // It persists SecretKey objects identified by a string tag.
        // The keystore itself is password-protected to grant an additional barrier of security.

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            SecretKey encKey;

            //  Look for the keystore on the file system
            File store = new File(fullKeyStorePath);
            // Whether the file exists decides between generating a new key and loading the stored
            // one.
            if (!store.exists()) {
                // If a key store was not created up to now, a brand-new
                // provisioning will take place. A new secret key will be
                // randomly generated and then persisted to a new keystore.
                ks.load(null, null);
                // The file does not exist yet, so appending writes the store from its start.
                fos = applicationContext.openFileOutput(KEY_STORE_FILE_NAME, Context.MODE_APPEND);
                fis = null;

                // Here the key is created.
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                // A 128-bit key gives 16 bytes from getEncoded().
                kgen.init(128);     //  128bit AES
                encKey = kgen.generateKey();
                // The same password protects the key entry and, below, the store file. A secret
                // key entry takes a null certificate chain.
                ks.setKeyEntry(KEY_ENCRYPTION, encKey, KEY_STORE_PASSWORD.toCharArray(), null);
                ks.store(fos, KEY_STORE_PASSWORD.toCharArray());
                fis = null;
            } else {
                // If a key store has already been created we load it
                fis = applicationContext.openFileInput(KEY_STORE_FILE_NAME);
                ks.load(fis, KEY_STORE_PASSWORD.toCharArray());
                // getKey returns null if the entry is missing. That null is put into the map, and
                // getKey(String) then reports the key as missing.
                encKey = (SecretKey)ks.getKey(KEY_ENCRYPTION, KEY_STORE_PASSWORD.toCharArray());
            }

            // the key is kept in memory.
            this.keys.put(KEY_ENCRYPTION, encKey);

        } catch (NoSuchAlgorithmException e) {
            // Every failure is only logged. The constructor still completes, and getInstance creates
            // the instance again on a later call while it holds no key.
            Log.e(KEY_STORE_TAG, "Error creating / obtaining key: " + e.getMessage());
        } catch (CertificateException e) {
            Log.e(KEY_STORE_TAG, "Error creating / obtaining key: " + e.getMessage());
        } catch (IOException e) {
            Log.e(KEY_STORE_TAG, "Error creating / obtaining key: " + e.getMessage());
        } catch (KeyStoreException e) {
            Log.e(KEY_STORE_TAG, "Error creating / obtaining key: " + e.getMessage());
        } catch (UnrecoverableKeyException e){
            Log.e(KEY_STORE_TAG, "Error creating / obtaining key: " + e.getMessage());
        } finally{
            // Only the stream opened on the taken branch is non-null here, and only that one is
            // closed.
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(KEY_STORE_TAG, "Failed to close output file.");
                }
            }

            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(KEY_STORE_TAG, "Failed to close input file.");
                }
            }
        }
    }

    /**
     * Gets the singleton instance of the authorization key store.
     * @param applicationContext Application context used to get files directory.
     * @return Instance of the authorization key store.
     */
    public static AuthKeyStore getInstance(Context applicationContext) {
        // The singleton pattern nicely ensures only one instance of AuthKeyStore will exist
        if (instance == null || instance.keys.get(KEY_ENCRYPTION) == null){
            instance = new AuthKeyStore(applicationContext);
        }
        return instance;
    }

    /**
     * Returns the requested key stored in the keystore.
     * @param tag String tag associated with the requested key.
     * @return A byte array representing the requested key.
     */
    public byte[] getKey(String tag) {
        // Returns null when the tag is unknown or the key could not be created or loaded.
        byte[] keyValue = null;

        SecretKey key = this.keys.get(tag);
        if (key != null){
            keyValue = key.getEncoded();
        } else {
            Log.e(KEY_STORE_TAG, "Error: the requested key does not exist.");
        }

        return keyValue;
    }
}
