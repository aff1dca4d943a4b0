package com.intel.context.rules.engine;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.RuleManager;
import com.intel.context.core.ILocalService;
import com.intel.context.core.LocalService;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.exception.RulesException;
import com.intel.context.item.ContextType;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.rules.engine.evaluator.Rule;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to activate/deactivate the providers required by rules.
 *
 */
public final class ProviderConductor {

  /**
   * Counts, per context type, how many rule activations started that provider here. The map is
   * static but is created in the constructor, so it exists only once getInstance has run.
   */
  private static Map<ContextType, Integer> providerUsageCounts;
  private static ProviderConductor instance = null;

  private ProviderConductor() {
    super();
    providerUsageCounts = new HashMap<ContextType, Integer>();
  }

  public static ProviderConductor getInstance() {
    if (instance == null) {
      instance = new ProviderConductor();
    }
    return instance;
  }


  /**
   * Enables the providers required by the rule passed.
   *
   * @param ruleCollector the collector representing the rule
   * @param rule          the rule being activated
   * @throws RulesException if a provider can not be activated
   */
  public void enableForRule(final Collector ruleCollector, final Rule rule) throws RulesException {
    enableProviders(ruleCollector, "rule " + rule.getName());
  }

  /**
   * Enables the providers required by the learned rule passed.
   *
   * @param ruleCollector the collector representing the rule
   * @param rule          the name of the learned rule being activated
   * @throws RulesException if a provider can not be activated
   */
  public void enableForLearnedRule(final Collector ruleCollector, final String rule)
      throws RulesException {
    enableProviders(ruleCollector, "learned rule " + rule);
  }

  private void enableProviders(Collector ruleCollector, String rule) throws RulesException {
    for (ContextType contextType : ruleCollector.getContextTypes()) {
      // Cloud item types are served through the LOCATION provider. The disable path maps them the
      // same way, so counts stay paired.
      if (isCloudType(contextType)) {
        contextType = ContextType.LOCATION;
      }
      ILocalService localService = LocalService.getInstance();
      // A provider is enabled only when this call starts it. A provider that is already running
      // is counted only if it was started here, so it stays enabled while any rule uses it.
      if (!localService.isProviderRunning(contextType)) {
        Bundle properties = new Bundle();
        // The properties bundle follows the operation mode at the moment of enabling. Later mode
        // changes do not affect providers that are already running.
        RuleManager.RULE_OPERATION_MODE opMode = RulesEngine.getOperationMode();
        properties = ProviderBundleFactory.getInstance().createBundle(opMode, contextType);
        try {
          localService.enableProvider(contextType, properties);

          // The first enable of a type stores 1, and each later one adds 1. A type whose count has
          // dropped to 0 goes back up to 1.
          if (providerUsageCounts.containsKey(contextType)) {
            int oldCount = providerUsageCounts.get(contextType);
            providerUsageCounts.put(contextType, oldCount + 1);
          } else {
            providerUsageCounts.put(contextType, 1);
          }
        } catch (ProviderEnableException e) {
          Log.e("AutoSensingConductor", "Error trying to enable the provider: "
              + contextType.getIdentifier() + " for " + rule);
        } catch (ContextProviderException e) {
          Log.e("AutoSensingConductor", "Error trying to enable the provider: "
              + contextType.getIdentifier() + " for " + rule);
        }  catch (IllegalArgumentException e) {
          String errorMsg = "Provider: " + contextType.getIdentifier()
              + " can not be activated for " + rule;
          Log.e("AutoSensingConductor", "enableAllRequiredProviders failed");
          throw (new RulesException(errorMsg));
        }
      } else if (providerUsageCounts.containsKey(contextType)
          && providerUsageCounts.get(contextType) > 0) {
        providerUsageCounts.put(contextType, providerUsageCounts.get(contextType) + 1);
      }
    }
  }

  /**
   * Disables the providers required by the rule passed.
   */
  public void disableForRule(final Collector ruleCollector, final Rule rule) {
    disableProviders(ruleCollector, "rule " + rule.getName());
  }

  /**
   * Disables the providers required by the learned rule passed.
   */
  public void disableForLearnedRule(final Collector ruleCollector, final String rule) {
    disableProviders(ruleCollector, "learned rule " + rule);
  }

  private void disableProviders(Collector ruleCollector, String rule) {
    for (ContextType contextType : ruleCollector.getContextTypes()) {
      if (isCloudType(contextType)) {
        contextType = ContextType.LOCATION;
      }
      // Remove the tracking of the provider
      if (providerUsageCounts.containsKey(contextType) && providerUsageCounts.get(contextType) > 0) {
        int oldCountDown = providerUsageCounts.get(contextType);
        providerUsageCounts.put(contextType, oldCountDown - 1);

        // If the provider is not being used anymore, disable it
        if (providerUsageCounts.get(contextType) == 0) {
          ILocalService localService = LocalService.getInstance();
          try {
            localService.disableProvider(contextType);
          } catch (ContextProviderException e) {
            Log.e("AutoSensingConductor", "Error trying to disable the provider: "
                + contextType.getIdentifier() + " for " + rule);
          }
        }
      }
    }
  }

  /**
   * @param type ContextType to check.
   * @return whether the type belongs to the cloud.
   */
  private static boolean isCloudType(final ContextType type) {
    // A type is treated as cloud purely by the package prefix of its item class.
    final Package pkg = type.getItemClass().getPackage();
    return pkg.getName().startsWith("com.intel.context.item.cloud");
  }
}
