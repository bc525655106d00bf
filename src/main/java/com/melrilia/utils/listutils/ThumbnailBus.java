/*
 * Message bus for thumbnail messages keyed by string, delivering a message only to receivers whose
 * filter equals its key.
 */
package com.melrilia.utils.listutils;

import com.commonsware.cwac.bus.AbstractBus;

public class ThumbnailBus extends AbstractBus<ThumbnailMessage,String,ThumbnailBus.MatchStrategy> 
{
	private static final String TAG = "ThumbnailBus";
	
	public ThumbnailBus() 
	{
		setStrategy(new MatchStrategy());
	}

	public ThumbnailMessage createMessage(String key) 
	{
		return(new ThumbnailMessage(key));
	}
	
	class MatchStrategy implements Strategy<ThumbnailMessage, String> 
	{
		public boolean isMatch(ThumbnailMessage message, String filter) 
		{
			// A null filter or message never matches.
			return(filter != null 
					&& message != null 
					&& filter.equals(message.getKey()));
		}
	}
}
