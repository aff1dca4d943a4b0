package com.intel.context.rules.engine.state;

import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.exception.RulesException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.rules.engine.evaluator.ContextState;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.statemanager.StateApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link Collector}. It gets item changes from a state manager API.
 */
public class StateCollector implements Collector {

    /**
     * Listener for notifications.
     */
    private RuleEvalListener listener;
    /**
     * The rule to collect objects from or null if the collector is working with a list of objects.
     */
    private Rule rule;
    /**
     * List of attributes.
     */
    private List<String> snapshotAttributes;
    /**
     * If the finder already started / subscribe for state manager updates.
     */
    private boolean started = false;
    /**
     * Context type status list.
     */
    private ContextTypeStatusMap statusMap;
    /**
     * The state manager.
     */
    private StateApi stateManager;

    /**
     * Constructor.
     *
     * @param sManager the object to get events from.
     * @param inputRule the rule to eval and get objects.
     */
    public StateCollector(final StateApi sManager, final Rule inputRule) {
        this.stateManager = sManager;
        this.rule = inputRule;
        this.statusMap = new ContextTypeStatusMap(sManager);
    }

    /**
     * Constructor.
     *
     * @param sManager the object to get events from.
     * @param attributes the list of objects names to register for updates notifications.
     */
    public StateCollector(final StateApi sManager, final List<String> attributes) {
        this.stateManager = sManager;
        this.snapshotAttributes = attributes;
        this.statusMap = new ContextTypeStatusMap(sManager);
    }

    /**
     * Starts the collector and it registers all the context types required for its rule or its list
     * of objects names.
     *
     * @param ruleEvalListener the listener to notify with the collected objects.
     * @throws RulesException if the collector is already started.
     */
    @Override
    public void start(final RuleEvalListener ruleEvalListener)
            throws RulesException {
        // start, stop and onItemReceived all lock the same map, so items cannot be handled while
        // subscriptions are changing.
        synchronized (this.statusMap) {

            this.listener = ruleEvalListener;

            if (started) {
                throw new RulesException("The stated collector is already started.");
            }

            // A rule takes precedence over an attributes list; each constructor sets only one of
            // them.
            if (rule != null) {
                this.registerTypes(rule.getInputKeys());
            } else if (snapshotAttributes != null) {
                this.registerTypes(snapshotAttributes);
            } else {
                throw new IllegalArgumentException(
                        "StateCollector can't be started without a rule or a snapshot attributes list.");
            }

            // Listeners are added only after every key has resolved. A RulesException from
            // registerTypes leaves nothing subscribed and the collector not started.
            for (final ContextTypeSubscriber subscription : this.statusMap.getEntries()) {
                subscription.register();
            }

            started = true;
        }
    }

    /**
     * Stops the collector.
     */
    @Override
    public void stop() {
        synchronized (this.statusMap) {
            // Statuses are not reset here. A later start clears and rebuilds the map, so every
            // type is PENDING again.
            for (final ContextTypeSubscriber subscription : this.statusMap.getEntries()) {
                subscription.unregister();
            }

            started = false;

            // Without a listener, items still update statuses, but no evaluation is reported.
            listener = null;
        }
    }

    /**
     * Resolves the dependencies of a state collector into a list of names so the
     * multiEvaluation could be possible.
     *
     * @param keys the list of key names.
     * @throws RulesException if a context type can't be identified with the provided
     * key.
     */
    private void registerTypes(final List<String> keys) throws RulesException {
        // Clearing first keeps entries from a previous start out of the new set.
        this.statusMap.clear();

        for (final String key : keys) {
            // A key whose lookup throws IllegalArgumentException is logged and skipped instead of
            // failing the start.
            try {
                String type = key;
                // Only the part before the first dot names the context type. "battery.level" looks
                // up "battery", but the full key is kept as the type name and later becomes the
                // input map key.
                if (key.length() > 0 && key.contains(".")) {
                    type = key.split("[.]+")[0];
                }
                final ContextType contextType = AwareClientUtils.findContextType(type);

                if (contextType == null) {
                    final String exceptionText = "The object name: " + type
                            + " on the rule is not valid.";
                    throw new RulesException(exceptionText);
                }

                // Keys of the same context type share one entry, and the last key wins as its
                // name.
                this.statusMap.register(contextType, key, this);
            } catch (final IllegalArgumentException ex) {
                Log.e("RulesEngine", "Error trying to populate context type list");
            }
        }
    }

    /**
     * Notification perform when a context type subscribed on the rules list is received.
     *
     * @param contextItem the received context item.
     */
    public void onItemReceived(final Item contextItem) {
        synchronized (this.statusMap) {
            final Map<String, ContextState> inputObjects = new HashMap<String, ContextState>();
            final ContextType receivedItemContextType = ContextType.getValueOf(contextItem.getContextType());
            // Statuses stay RECEIVED after an evaluation, so once every type has arrived, each
            // later item triggers a new evaluation.
            this.statusMap.updateStatus(receivedItemContextType, ContextTypeSubscriber.SubscriptionStatus.RECEIVED);

            // Evaluation waits until every registered type has delivered at least one item.
            if (!this.statusMap.hasPending()) {
                // Any failure below ends this notification without reaching the listener.
                try {
                    final String typeName = this.statusMap.getTypeName(receivedItemContextType);
                    final ReflectiveObjectWrapper wrapper = new ReflectiveObjectWrapper(contextItem);
                    inputObjects.put(typeName, wrapper);
                    // The received item is wrapped directly; every other type is read back from
                    // the state manager.
                    collectOtherItems(contextItem, inputObjects);
                    if (this.listener != null) {
                        this.listener.onRuleEvaluated(rule, inputObjects);
                    }
                } catch (RulesException e) {
                    e.getMessage();
                } catch (IllegalArgumentException e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Collect State objects to be used for the evaluation.  Loop through context types and
     * fetch most recent item for each context type from state manager.
     *
     * @param contextItem current Item.
     * @param map Map of link items to object names.
     * @throws RulesException if a context type is not valid.
     */
    private void collectOtherItems(final Item contextItem, final Map<String, ContextState> map) throws RulesException {
        // Collect from StateManager everything except the latest item (as that is already provided).
        for (final ContextType type : this.statusMap.getContextTypes()) {
            ContextType currentType = type;
            if (currentType.getIdentifier() != contextItem.getContextType()) {

                // Get Item from State Manager.
                Item item = this.stateManager.getItem(currentType);

                if (item == null) {
                    // Request for value not recently updated, not in state manager, restart logic
                    // to request type later on when updated and when state api has a value for it.
                    statusMap.updateStatus(currentType, ContextTypeSubscriber.SubscriptionStatus.PENDING);
                    // This exception is caught in onItemReceived, so the listener is not called
                    // for this item.
                    throw new RulesException("The context type " + currentType
                            + " is deprecated.");
                }
                final String typeName = this.statusMap.getTypeName(currentType);
                final ContextState state = new ReflectiveObjectWrapper(item);
                map.put(typeName, state);
            }
        }
    }

    @Override
    public List<ContextType> getContextTypes() {
        // Reflects the last start; empty before any start.
        return this.statusMap.getContextTypes();
    }
}
