package com.intel.context.service.permission;

/**
 * Actions refused on a resource (the "noaccess" list of a permissions response).
 */
public final class DenyPermission extends ResourcePermission {
}
