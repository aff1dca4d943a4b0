package com.intel.context.rules.engine.state;

import com.intel.context.error.ContextError;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.statemanager.StateApi;

/**
 * Context Type subscription list item.
 */
public final class ContextTypeSubscriber implements ContextTypeListener {

    /**
     * The context type status.
     */
    private SubscriptionStatus status = SubscriptionStatus.PENDING;
    /**
     * The context type object name.
     */
    private String typeName;
    /**
     * The state collector notifier.
     */
    private StateCollector collector;
    /**
     * The state manager.
     */
    private StateApi stateManager;
    /**
     * The context type object.
     */
    private ContextType contextType;

    /**
     * Constructor.
     *
     * @param sManager the state manager to listen.
     * @param cType the context type to listen to.
     * @param tName the type name.
     * @param stateCollector the state collector notifier.
     */
    ContextTypeSubscriber(final StateApi sManager, final ContextType cType,
            final String tName, final StateCollector stateCollector) {
        // A new subscriber always starts as PENDING; only setStatus changes that afterwards.
        this.typeName = tName;
        this.collector = stateCollector;
        this.stateManager = sManager;
        this.contextType = cType;
    }

    /**
     * Gets the context type object name.
     *
     * @return the type name.
     */
    public final String getTypeName() {
        return this.typeName;
    }

    /**
     * Gets the context type subscription status.
     *
     * @return the status.
     */
    public final SubscriptionStatus getStatus() {
        return this.status;
    }

    /**
     * Sets the subscription status.
     *
     * @param subscriptionStatus the status value.
     */
    public final void setStatus(final SubscriptionStatus subscriptionStatus) {
        this.status = subscriptionStatus;
    }

    /**
     * Registers this class to listen to State Manager events.
     */
    public final void register() {
        // Subscribes for this one context type only. Each item that arrives is handed to the
        // collector, which does the status bookkeeping.
        this.stateManager.addListener(this.contextType, this);
    }

    /**
     * Removes this class to listen to State Manager events.
     */
    public final void unregister() {
        this.stateManager.removeListener(this);
    }

    @Override
    public final void onReceive(final Item item) {
        // No filtering or status change happens here. The collector marks the type RECEIVED while
        // holding its own lock.
        this.collector.onItemReceived(item);
    }

    /**
     * Gets the context type.
     *
     * @return the context type.
     */
    public final ContextType getContextType() {
        return this.contextType;
    }

    /**
     * Errors from the state manager are ignored, so the subscription status keeps its current
     * value.
     */
    @Override
    public final void onError(final ContextError error) {
        // Empty - NOPMD
    }

    /**
     * Enum to control the status of the context type subscription.
     */
    enum SubscriptionStatus {
        /**
         * If there is no item received for this context type.
         */
        PENDING,
        /**
         * If an Item was received for this context type.
         */
        RECEIVED
    }
}
