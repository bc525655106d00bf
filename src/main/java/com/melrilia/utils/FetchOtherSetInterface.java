/*
 * Callback contract with two no-argument hooks, fetchRelatedVideos and appearancesPresent.
 */
package com.melrilia.utils;

public interface FetchOtherSetInterface {
	
	public void fetchRelatedVideos();
	public void appearancesPresent();
}
