/*
 * Builds the request for the page of an entity, a TV show or a person, by its id.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class EntityInformationRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String entityId) {
		return get("entity_information", params("entity_id", entityId));
	}
}
