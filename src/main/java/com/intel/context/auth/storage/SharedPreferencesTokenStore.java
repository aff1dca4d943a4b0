package com.intel.context.auth.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.intel.context.auth.Provider;
import com.intel.context.auth.Token;

import java.util.Locale;

/**
 * Token storage using a {@code SharedPreferences} instance. It will leverage {@code TokenCipher} to store the
 * tokens' values in an encrypted fashion.
 */
public final class SharedPreferencesTokenStore implements TokenStore {
    private static SharedPreferencesTokenStore instance = null;

    /**
     * Static, and set only when the first instance is created.
     */
    private static TokenCipher cipher;
    private SharedPreferences preferences;

    /**
     * Creates a new token store, using a {@code SharedPreferences} instance to handle persistence.
     * @param context Application context used to open the preferences.
     */
    private SharedPreferencesTokenStore(Context context) {
        this.preferences = context.getSharedPreferences("AUTH_PREFERENCES",
                Context.MODE_PRIVATE);
    }

    /**
     * Gets the single instance of the token storage. Returns the object created
     * with the first application context given.
     * @param applicationContext Application context, in order to initialize the token storage.
     * @return Single instance of SharedPreferencesTokenStore.
     */
    public static SharedPreferencesTokenStore getInstance(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (instance == null) {
            instance = new SharedPreferencesTokenStore(applicationContext);
            // Created in the same branch as the instance, so it is set whenever getInstance has
            // returned.
            cipher = TokenCipher.getInstance(applicationContext);
        }

        return instance;
    }

    @Override
    public void saveToken(Token token) {
        SharedPreferences.Editor e = this.preferences.edit();
        // This yields the key "ACCESS_TOKEN_PROVIDER". The other fields use the same
        // "ACCESS_TOKEN" prefix.
        String key = "ACCESS_TOKEN" + "_PROVIDER";
        // A fixed locale keeps upper-casing independent of the device language, so for example "i"
        // does not become a dotless capital. loadToken passes the stored text unchanged to
        // Provider.valueOf.
        e.putString(key, token.getProvider().toString().toUpperCase(Locale.ENGLISH));
        String encryptedToken = cipher.encrypt(token.getToken());
        e.putString("ACCESS_TOKEN", encryptedToken);
        // Optional fields are written only when present. Absent ones are not removed, so values
        // from an earlier save remain.
        if (token.getRefreshToken() != null) {
            e.putString("ACCESS_TOKEN" + "_REFRESH",
                    cipher.encrypt(token.getRefreshToken()));
        }
        if (token.getTokenType() != null) {
            e.putString("ACCESS_TOKEN" + "_TYPE", token.getTokenType());
        }
        // commit() writes synchronously on the calling thread.
        e.commit();
    }

    @Override
    public Token loadToken() {
        // The access token object will be reconstructed from the constituent 
        // elements that have been persisted in shared preferences.
        Token token = null;

        // Both the token value and the provider are required. If either is missing, null is
        // returned.
        String tokenValue = this.preferences.getString("ACCESS_TOKEN", null);
        if (tokenValue != null) {
            // decrypting the value
            tokenValue = cipher.decrypt(tokenValue);
            String tokenProvider = this.preferences.getString("ACCESS_TOKEN" +
                    "_PROVIDER", null);
            if (tokenProvider != null) {
                String tokenType = this.preferences.getString("ACCESS_TOKEN" +
                        "_TYPE", null);
                String refreshToken = this.preferences.getString("ACCESS_TOKEN" +
                        "_REFRESH", null);
                if (refreshToken != null) {
                    // decrypting the value
                    refreshToken = cipher.decrypt(refreshToken);
                }
                // valueOf throws IllegalArgumentException if the stored name matches no Provider
                // constant.
                token = new Token(tokenValue, tokenType, refreshToken, Provider.valueOf(tokenProvider));
            } else {
                String msg = "Token stored does not have provider associated";
                Log.e("Storage", msg);
            }


        } else {
            String msg = "There is no token stored in storage";
            Log.e("Storage", msg);
        }

        return token;
    }

    @Override
    public String getClientId() {
        return this.getPreference("CLIENT_ID");
    }

    @Override
    public String getClientSecret() {
        return this.getPreference("CLIENT_SECRET");
    }

    @Override
    public String getRedirectUri() {
        return this.getPreference("REDIRECT_URI");
    }

    private String getPreference(String key) {
        // Null when the key has never been written.
        return this.preferences.getString(key, null);
    }
}
