/*
 * Top-level JSON wrapper whose entities map holds each Entity by id.
 */
package com.melrilia.request;

import java.util.HashMap;

public class EntityList {

	private HashMap<String, Entity> entities;
	
	public HashMap<String, Entity> getEntityInfos() {
		return entities;
	}
}
