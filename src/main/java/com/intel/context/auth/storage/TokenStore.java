package com.intel.context.auth.storage;

import com.intel.context.auth.Token;

/**
 * Interface to be used for saving / loading tokens in a persistent storage. A default implementation is
 * using a SharedPreference instance to save the tokens in a Shared Preferences container.
 */
public interface TokenStore {
    /**
     * Saves an access token in a persistent storage.<br>
     * The default implementation stores it in the following format:<br>
     * "ACCESS_TOKEN" -> token value<br>
     * "ACCESS_TOKEN_TYPE" -> token type<br>
     * "ACCESS_TOKEN_PROVIDER" -> token provider<br>
     * "ACCESS_TOKEN_REFRESH" -> (optional) refresh token<br>
     * <br>
     * In case multiple tokens are attempted to be saved, the persistency mechanism will only keep one.
     * <br>
     * @param token The token object to be persisted.
     */
    void saveToken(Token token);

    /**
     * Loads an access token from a persistent storage.
     * @return An access token object. In case there's no persisted access token it returns null.
     */
    Token loadToken();

    /**
     * Obtains the client ID for the application.
     * @return Client ID.
     */
    String getClientId();

    /**
     * Obtains the client secret for the application.
     * @return Client secret.
     */
    String getClientSecret();

    /**
     * Obtains the redirect URI for the application.
     * @return Redirect URI.
     */
    String getRedirectUri();
}
