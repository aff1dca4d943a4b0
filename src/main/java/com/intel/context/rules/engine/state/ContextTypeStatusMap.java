package com.intel.context.rules.engine.state;

import com.intel.context.item.ContextType;
import com.intel.context.statemanager.StateApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a map to control the Context Types subscriptions status.
 */
public final class ContextTypeStatusMap {

    /**
     * The Context Type's collection and its corresponding statuses on the map.
     */
    private Map<String, ContextTypeSubscriber> entries = new HashMap<String, ContextTypeSubscriber>();
    /**
     * The State Manager to subscribe the required context types.
     */
    private StateApi stateManager;

    /**
     * Constructor.
     *
     * @param sManager the API to manage events.
     */
    public ContextTypeStatusMap(final StateApi sManager) {
        this.stateManager = sManager;
    }

    /**
     * Registers a new context type to the map and sets the status as
     * ContextTypeSubscriber.SubscriptionStatus.PENDING
     *
     * @param cType the context type to register.
     * @param typeName the name of the context type.
     * @param stateCollector the state collector notifier call back.
     */
    public final void register(final ContextType cType, final String typeName,
            final StateCollector stateCollector) {
        // Entries are keyed by context type identifier. Registering a second name for the same
        // type replaces the earlier entry and its name, and the new entry starts PENDING.
        entries.put(cType.getIdentifier(),
                new ContextTypeSubscriber(stateManager, cType, typeName, stateCollector));
    }

    /**
     * Update the status of the desired Context Type.
     *
     * @param cType the context type to identify the entry to update.
     * @param status the status value to update.
     */
    public final void updateStatus(final ContextType cType,
            final ContextTypeSubscriber.SubscriptionStatus status) {
        // An identifier that is not in the map leaves every status unchanged and raises nothing.
        boolean contextTypeFound = false;
        for (final String key : entries.keySet()) {
            if (key.equals(cType.getIdentifier())) {
                entries.get(key).setStatus(status);
                contextTypeFound = true;
                break;
            }
        }
        if (!contextTypeFound) {
            final String exceptionText = "The context type: "
                    + cType.getIdentifier()
                    + " could not be found on contextType status list";
        }
    }

    /**
     * Indicates if there is at least one context types item pending to be received.
     *
     * @return if theres is an item pending to be received.
     */
    public final boolean hasPending() {
        // An empty map has nothing pending, so this returns false.
        for (final ContextTypeSubscriber subscription : entries.values()) {
            if (subscription.getStatus() == ContextTypeSubscriber.SubscriptionStatus.PENDING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets all the context type objects stored on the map.
     *
     * @return the list of ContextType stored objects.
     */
    public final List<ContextType> getContextTypes() {
        // Built fresh on each call from a HashMap, so the order of the types is unspecified.
        final List<ContextType> contextTypes = new ArrayList<ContextType>();

        for (final Map.Entry<String, ContextTypeSubscriber> anEntry : entries.entrySet()) {
            contextTypes.add(anEntry.getValue().getContextType());
        }

        return contextTypes;
    }

    /**
     * Gets the list of the entries stored on the map.
     *
     * @return the context type's entries collection.
     */
    public final List<ContextTypeSubscriber> getEntries() {
        // Returns a copy, so callers can iterate it while the map is cleared or re-registered.
        return new ArrayList<ContextTypeSubscriber>(entries.values());
    }

    /**
     * Gets the object name of the context type.
     *
     * @param cType the context type to get the object name.
     * @return the object name.
     */
    public final String getTypeName(final ContextType cType) {

        for (final Map.Entry<String, ContextTypeSubscriber> anEntry : entries.entrySet()) {
            if (anEntry.getKey().equals(cType.getIdentifier())) {
                return anEntry.getValue().getTypeName();
            }
        }

        // Callers reaching this point get an unchecked exception, not a RulesException.
        throw new IllegalArgumentException("The context type: "
                + cType.getIdentifier() + " could not be found on contextType status list");
    }

    /**
     * Clear the map content.
     */
    public final void clear() {
        this.entries.clear();
    }
}
