package com.intel.context.service;

/**
 * Told when an identifier becomes available or stops being available. Handed to the Context
 * Framework wrapped in an {@link IdentifierObserverWrapper}.
 */
public interface IdentifierObserver {

    void newIdentifierAvailable(IdentifierInfo info);

    void identifierNotAvailable(String name);
}
