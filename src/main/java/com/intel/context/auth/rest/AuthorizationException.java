package com.intel.context.auth.rest;

/**
 * Thrown when the token service gives a response that holds no usable token.
 */
public class AuthorizationException extends RuntimeException {

    public AuthorizationException(String message) {
        super(message);
    }
}
