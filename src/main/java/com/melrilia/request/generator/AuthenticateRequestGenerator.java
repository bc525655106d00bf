/*
 * Builds the sign-in request on the API server: the device's uuid and User-Agent, or an e-mail,
 * with the Facebook token.
 */
package com.melrilia.request.generator;

import com.melrilia.model.DataManager;
import com.melrilia.request.Request;

public class AuthenticateRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest() {
		DataManager dataManager = DataManager.getInstance();
		return post("authenticate", params("uuid", dataManager.getUuid(), "user_agent", dataManager.getUserAgent()));
	}

	public Request generateRequest(String email) {
		return post("authenticate", params("email", email));
	}
}
