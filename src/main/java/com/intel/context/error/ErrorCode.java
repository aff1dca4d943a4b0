package com.intel.context.error;

/**
 * Codes carried by a {@link ContextError}.
 */
public enum ErrorCode {
    GENERIC_ERROR,
    PROVIDER_ERROR,
    CONTEXT_SENSING_ERROR,
    SERVICE_START_ERROR,
    SERVICE_BOUND_ERROR,
    SERVICE_SECURITY_ERROR,
    CLOUD_SERVICE_ERROR,
    BEHAVIOR_API_ERROR,
    CFERROR_FATAL_ERROR
}
