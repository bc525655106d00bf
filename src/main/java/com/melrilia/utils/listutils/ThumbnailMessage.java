/*
 * Message that ThumbnailBus carries for one image load: the key of the adapter that asked, the
 * image's URL and the view to show it in.
 */
package com.melrilia.utils.listutils;

import android.widget.ImageView;

public class ThumbnailMessage 
{
	private final String key;
	private String url;
	private ImageView image;
	
	public ThumbnailMessage(String key) 
	{
		this.key = key;
	}
	
	public String getKey() 
	{
		return(key);
	}
	
	public String getUrl() 
	{
		return(url);
	}
	
	public void setUrl(String url) 
	{
		this.url = url;
	}
	
	public ImageView getImageView() 
	{
		return(image);
	}
	
	public void setImageView(ImageView image) 
	{
		this.image = image;
	}
}
