package com.intel.context.auth;

import android.content.Context;
import android.util.Log;

import com.intel.context.auth.account.AccountManagerProvider;
import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.auth.rest.TokenRefresher;
import com.intel.context.auth.storage.SharedPreferencesTokenStore;
import com.intel.context.auth.storage.TokenStore;
import com.intel.context.exception.RestException;

/**
 * Implementation of the IAuthInternal interface.
 */
public final class AuthInternal implements IAuthInternal {
    /**
     * Bound to the first context given. Contexts passed in later calls are ignored.
     */
    private static AuthInternal instance = null;

    private TokenStore tokenStore;
    private TokenRefresher refresher;

    /**
     * Creates a new internal interface for authorization management.
     * @param appContext Application context, in order to initialize the token storage.
     */
    private AuthInternal(Context appContext) {
        this.tokenStore = SharedPreferencesTokenStore.getInstance(appContext);
        // The created provider is not stored by this class.
        new AccountManagerProvider(appContext);
        this.refresher = new TokenRefresher();
    }

    /**
     * Gets the single instance of the internal interface. Returns the object created
     * with the first application context given.
     * @param appContext Application context, in order to initialize the token storage.
     * @return Single instance of AuthInternal.
     */
    public static AuthInternal getInstance(Context appContext) {
        if (appContext == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (instance == null) {
            instance = new AuthInternal(appContext);
        }

        return instance;
    }

    @Override
    public boolean hasAccessToken() {
        return this.tokenStore.loadToken() != null;
    }

    @Override
    public Token getAccessToken() {
        return this.tokenStore.loadToken();
    }

    @Override
    public synchronized boolean refreshAccessToken() {
        boolean success = false;

        // Without a stored refresh token no request is made and false is returned.
        if (this.getAccessToken().getRefreshToken() != null) {
            try {
                Token token = this.refresher.refreshToken(this.tokenStore.getClientId(), this.tokenStore.getClientSecret(),
                        this.tokenStore.getRedirectUri(), this.getAccessToken());
                // The token is saved only after a successful refresh, so a failed refresh leaves
                // the previous token in storage.
                this.tokenStore.saveToken(token);
                success = true;
            } catch (AuthorizationException e) {
                String msg = "Service invalid response";
                Log.e("Authorization", msg);
            } catch (RestException e) {
                Log.e("Authorization", "Rest Error");
            }
        } else {
            String msg = "Error refreshing token: There is no refresh token to use";
            Log.e("Authorization", msg);
        }

        // False on any failure. The sync tasks then give up instead of retrying.
        return success;
    }
}
