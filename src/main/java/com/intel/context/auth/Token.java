package com.intel.context.auth;

/**
 * Access token issued by an authorization provider.
 */
public final class Token {

    private final String token;
    private final String tokenType;
    private final String refreshToken;
    private final Provider provider;

    /**
     * @param token Access token value
     * @param tokenType Token type, e.g. "Bearer"
     * @param refreshToken Refresh token, or null
     * @param provider Provider that issued the token
     */
    public Token(String token, String tokenType, String refreshToken, Provider provider) {
        this.token = token;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.provider = provider;
    }

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Provider getProvider() {
        return provider;
    }
}
