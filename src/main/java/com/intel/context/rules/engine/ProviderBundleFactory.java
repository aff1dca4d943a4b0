package com.intel.context.rules.engine;

import android.os.Bundle;

import com.intel.context.RuleManager;
import com.intel.context.item.ContextType;

/**
 * Builds the settings a provider is enabled with on behalf of rules, following the rules'
 * operation mode: ECONOMY polls less often, FAST more often. Types without such settings get an
 * empty bundle, which leaves the provider's defaults.
 */
public final class ProviderBundleFactory {

  private static final ProviderBundleFactory INSTANCE = new ProviderBundleFactory();

  /** Battery provider operation modes, by operation mode ordinal. */
  private static final String[] BATTERY_MODES = {"ECONOMIZER_MODE", "MEDIUM_MODE", "FULL_MODE"};
  /** Network provider monitor intervals in ms (4 h, 2 h, 15 min), by operation mode ordinal. */
  private static final long[] NETWORK_INTERVALS = {4 * 60 * 60 * 1000L, 2 * 60 * 60 * 1000L,
      15 * 60 * 1000L};

  private ProviderBundleFactory() {
  }

  public static ProviderBundleFactory getInstance() {
    return INSTANCE;
  }

  public Bundle createBundle(final RuleManager.RULE_OPERATION_MODE mode, final ContextType type) {
    Bundle bundle = new Bundle();
    String identifier = type.getIdentifier();
    if (identifier.equals(ContextType.BATTERY.getIdentifier())) {
      bundle.putString("OPERATION_MODE", BATTERY_MODES[mode.ordinal()]);
    } else if (identifier.equals(ContextType.NETWORK.getIdentifier())) {
      bundle.putLong("MONITOR_INTERVAL", NETWORK_INTERVALS[mode.ordinal()]);
    }
    return bundle;
  }
}
