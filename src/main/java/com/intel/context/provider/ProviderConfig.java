package com.intel.context.provider;

import com.intel.context.item.ContextType;

import java.util.List;

/**
 * Configuration of a registered provider: the sub types it declares.
 */
final class ProviderConfig {
    private final List<String> subTypes;

    ProviderConfig(ContextType type, List<String> subTypes, String library) {
        this.subTypes = subTypes;
    }

    List<String> getSubTypes() {
        return subTypes;
    }
}
