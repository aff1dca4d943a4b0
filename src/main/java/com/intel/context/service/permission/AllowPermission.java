package com.intel.context.service.permission;

/**
 * Actions granted on a resource (the "access" list of a permissions response).
 */
public final class AllowPermission extends ResourcePermission {
}
