/*
 * Parses a JSON permission response whose fields sit under a "data" object, exposing its string
 * fields and a map from each permission's resourceUri to an allow or deny entry holding permitted
 * operations. The constructor throws JSONException if the text or "data" is missing, then fills
 * the map at once; the string getters return an empty string when a field is absent.
 */
package com.intel.context.service.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a permissions response and parses the JSON representation.
 *
 */
public final class PermissionResponse {
    private JSONObject responseJson;
    private Map<String, ResourcePermission> permissions;
    
    public PermissionResponse(String permission) throws JSONException {
        super();
        permissions = new HashMap<String, ResourcePermission>();
        JSONObject jsonResponse = new JSONObject(permission);
        this.responseJson = jsonResponse.getJSONObject("data");
        
        this.parsePermissions();
    }
   
    public final String getId(){
        try {
            return this.responseJson.getString("id");
        } catch (JSONException e) {
            return "";
        }
    }
    
    public final String getRequesterApplication(){
        try {
            return this.responseJson.getString("requesterApplication");
        } catch (JSONException e) {
            return "";
        }
    }
    
    public final String getRequesterCertificate(){
        try {
            return this.responseJson.getString("requesterCertificate");
        } catch (JSONException e) {
            return "";
        }
    }
    
    public final String getRequesterUser(){
        try {
            return this.responseJson.getString("requesterUser");
        } catch (JSONException e) {
            return "";
        }
    }
    
    /**
     * Returns the field map itself rather than a copy, or null if a JSON lookup fails, for example
     * an entry without resourceUri; entries put before the failure stay in the map, and a second
     * call re-puts the same keys.
     */
    public final Map<String, ResourcePermission> parsePermissions() {
        JSONArray permissionJsonArray;
        try {
            permissionJsonArray = this.responseJson.getJSONArray("permissions");
            for (int i = 0; i < permissionJsonArray.length(); i++) {
                ArrayList<String> operations = new ArrayList<String>();
                AllowPermission allow = null;
                DenyPermission deny = null;
                JSONArray actions = null;
                JSONObject permission = permissionJsonArray.getJSONObject(i);
                if (permission.has("access")) {
                    actions = permission.getJSONArray("access");
                    allow = new AllowPermission();
                }
                // When an entry has both keys, actions comes from noaccess, allow and deny get the
                // same list, and the deny put below replaces the allow one for that resourceUri.
                if (permission.has("noaccess")) {
                    actions = permission.getJSONArray("noaccess");
                    deny = new DenyPermission();
                }
                // Entries with neither access nor noaccess add nothing to the map.
                if (actions == null) continue;
                for (int j = 0; j < actions.length(); j++) {
                    if (actions.getString(j) == null) return null;
                    // Only "create" and "read" are kept, in input order and with repeats; for
                    // access ["read","delete","create"] the list becomes ["read","create"].
                    if (actions.getString(j).compareTo("create") == 0)
                        operations.add(actions.getString(j));
                    if (actions.getString(j).compareTo("read") == 0)
                        operations.add(actions.getString(j));
                }
                if (allow != null) {
                    allow.setPermissions(operations);
                    this.permissions.put(permissionJsonArray.getJSONObject(i).getString("resourceUri"), allow);
                }
                if (deny != null) {
                    deny.setPermissions(operations);
                    this.permissions.put(permissionJsonArray.getJSONObject(i).getString("resourceUri"), deny);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        
        return this.permissions;
    }
}
