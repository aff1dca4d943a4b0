package com.intel.context.strategy;

import com.intel.context.item.ContextType;

/**
 * A strategy together with the type it synchronizes. Entries are equal when they synchronize the
 * same type, so setting a new strategy for a type replaces the old entry.
 */
public final class StrategyEntry {
    private final ContextType contextType;
    private final SyncStrategy strategy;

    public StrategyEntry(ContextType contextType, SyncStrategy strategy) {
        this.contextType = contextType;
        this.strategy = strategy;
    }

    public ContextType getContextType() {
        return contextType;
    }

    public SyncStrategy getStrategy() {
        return strategy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StrategyEntry
                && ((StrategyEntry) o).contextType.getIdentifier().equals(contextType.getIdentifier());
    }

    @Override
    public int hashCode() {
        return contextType.getIdentifier().hashCode();
    }
}
