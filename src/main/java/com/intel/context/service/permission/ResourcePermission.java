package com.intel.context.service.permission;

import java.util.ArrayList;

/**
 * Actions of a permissions response that apply to one resource, as parsed by
 * {@link PermissionResponse}.
 */
public abstract class ResourcePermission {
    private ArrayList<String> permissions = new ArrayList<String>();

    public final void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }

    public final ArrayList<String> getPermissions() {
        return permissions;
    }
}
