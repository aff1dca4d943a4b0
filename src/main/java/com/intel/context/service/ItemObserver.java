package com.intel.context.service;

/**
 * Receives the items of a subscription and the changes of its state. Handed to the Context
 * Framework wrapped in an {@link ItemObserverWrapper}.
 */
public interface ItemObserver {

    void itemReceived(Item item);

    void subscriptionStatus(DataSetIdent dataSet, CFSubscriptionState status);
}
