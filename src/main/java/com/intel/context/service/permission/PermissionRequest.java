/*
 * Builds a JSON permission request once, in the constructor, as an object whose single "data"
 * member holds the requester's identity strings and a "permissions" array. toString returns that
 * JSON text.
 */
package com.intel.context.service.permission;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a permissions request and its representation in JSON.
 *
 */
public final class PermissionRequest {
	private JSONObject requestJson;
	
	public PermissionRequest(String id, String applicationDisplayName,
			String requesterApplication, String requesterCertificate,
			String requesterUser, Map<String, Boolean> resourceAccess, List<String> resourceActions) throws JSONException {
		super();
		
		requestJson = new JSONObject();
		JSONObject data = new JSONObject();
		// An empty string leaves the key out of "data"; the same check applies to each of the five
		// identity fields.
		if (!"".equals(id))
		    data.put("id", id);
		if (!"".equals(applicationDisplayName))
		    data.put("applicationDisplayName", applicationDisplayName);
		if (!"".equals(requesterApplication))
		    data.put("requesterApplication", requesterApplication);
		if (!"".equals(requesterCertificate)) 
		    data.put("requesterCertificate", requesterCertificate);
		if (!"".equals(requesterUser))
		    data.put("requesterUser", requesterUser);
		
		JSONArray permissions = new JSONArray();
		// One permission entry is made per map key, in the map's iteration order.
		Iterator<String> keySetIterator = resourceAccess.keySet().iterator();
		
		while(keySetIterator.hasNext()){
			JSONObject permission = new JSONObject();
			String resourceUri = keySetIterator.next();
			permission.put("resourceUri", resourceUri);
			JSONArray actions = new JSONArray();
			// Each resource gets the full resourceActions list; only the key it is stored under
			// differs.
			for (String action : resourceActions) {
			    actions.put(action);				
			}
			// true stores the actions under "access" and false under "noaccess". For example,
			// {uri1=true} with [read] gives {"resourceUri":"uri1","access":["read"]}.
			if (resourceAccess.get(resourceUri))
			    permission.put("access", actions);
			else
			    permission.put("noaccess", actions);
			permissions.put(permission);
		}
		
		data.put("permissions", permissions);
		requestJson.put("data", data);
	}
	
	@Override
	public final String toString(){
		if (this.requestJson != null){
		  System.out.println(this.requestJson.toString());
		  return this.requestJson.toString();
		}
		else 
		  return "";
	}
	
}
