/*
 * Exchanges a stored refresh token for a new access token by posting a form to the configured
 * server and turning the parsed TokenResponse into a new Token for Provider.INTEL. Each call
 * builds its own REST service from the instance's factory, so calls keep no state between them.
 */
package com.intel.context.auth.rest;

import com.intel.common.Settings;
import com.intel.context.auth.Provider;
import com.intel.context.auth.Token;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.util.Utils;

public class TokenRefresher {
	
	private IRestServiceFactory serviceFactory = new RestServiceFactory();
	
	public Token refreshToken(String clientId, String clientSecret, String redirectUri, Token token) throws AuthorizationException, RestException {
		
		IRestService service = serviceFactory.create(Settings.getServerUrl());
		
		service.addHeader("Content-Type",
				"application/x-www-form-urlencoded");
		// Every value is URL-encoded before being joined with '&', to match the form content type
		// set above. The token must be non-null because its refresh token is read here.
		service.setObject("grant_type=" + Utils.urlEncode("refresh_token") + 
					"&refresh_token=" + Utils.urlEncode(token.getRefreshToken()) + 
					"&client_id=" + Utils.urlEncode(clientId) + 
					"&client_secret=" + Utils.urlEncode(clientSecret) +
					"&redirect_uri=" + Utils.urlEncode(redirectUri));
		

		TokenResponse response = service.executeResponse(2, TokenResponse.class);
		
		// A null parsed response is reported as an AuthorizationException rather than returned as
		// a Token with empty fields.
		if(response == null){
			throw new AuthorizationException ("Error trying to refresh token, invalid response");
		}
		
		// The new Token takes its refresh token from the response. If the server omits
		// refresh_token, the returned Token keeps the refresh token of the old one.
		return new Token(response.getAccessToken(),
				response.getTokenType(), 
				response.getRefreshToken() != null ? response.getRefreshToken() : token.getRefreshToken(),
				Provider.INTEL);
	}
}
