/*
 * Holds the fields of a token reply parsed from JSON: jsonToObject fills them and the getters hand
 * them to the token refresher.
 */
package com.intel.context.auth.rest;

import com.intel.util.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenResponse implements JsonSerializable {
	
	private String accessToken;
	private String tokenType;
	private String refreshToken;

	public final String getAccessToken() {
		return accessToken;
	}
	
	public final String getTokenType() {
		return tokenType;
	}
	
	public final String getRefreshToken() {
		return refreshToken;
	}

	@Override
	public final void jsonToObject(JSONObject json) throws JSONException {
		
		accessToken = json.getString("access_token");
		tokenType = json.getString("token_type");
		
		if (json.has("expires_in")) {
			Double.valueOf(json.getDouble("expires_in"));
		}
		
		// The refresh token is optional; when the reply omits it, the field keeps its previous
		// value, which is null on a fresh instance.
		if (json.has("refresh_token")) {
			refreshToken = json.getString("refresh_token");
		}
	}
}
