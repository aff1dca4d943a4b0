package com.intel.context.auth;

/**
 * Authorization internal interface used by auth client.
 */
public interface IAuthInternal {

    /**
     * Checks whether the internal authorization has an access token.
     * @return True in case an access token exists. False otherwise.
     */
    boolean hasAccessToken();

    /**
     * Gets the stored access token.
     * @return Access token object, null if there is none.
     */
    Token getAccessToken();

    /**
     * Refreshes the access token using the currently stored refresh token.
     * @return True if the access token was refreshed successfully, false otherwise.
     */
    boolean refreshAccessToken();
}
