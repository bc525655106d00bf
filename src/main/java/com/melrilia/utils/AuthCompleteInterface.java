package com.melrilia.utils;

/**
 * Declares one callback, makeActionRequest, which implementers run on request.
 */
public interface AuthCompleteInterface {

	public void makeActionRequest();
	
}
