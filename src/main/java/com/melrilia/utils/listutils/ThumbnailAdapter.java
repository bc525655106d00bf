/*
 * Wraps a list adapter and fills the image views of the given ids in each row from a web image
 * cache. The list adapters tag those views with a TagTableClass, whose image load URL is the one
 * asked of the cache. The cache answers over its bus under this adapter's key; the image is shown
 * on the host's UI thread only if the view still carries the same URL, since rows are recycled.
 * The wrapped adapter's changes are passed on, and close() stops listening to the bus.
 */
package com.melrilia.utils.listutils;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.melrilia.utils.TagTableClass;

public class ThumbnailAdapter extends BaseAdapter 
{
	private final Activity host;
	private final ListAdapter wrapped;
	private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
	private final int[] imageIds;
	
	private final AbstractBus.Receiver<ThumbnailMessage> onCache = new AbstractBus.Receiver<ThumbnailMessage>() 
	{
		public void onReceive(ThumbnailMessage message) 
		{
			final ImageView image = message.getImageView();
			final String url = message.getUrl();
			// Taken at once, before later loads can push it out of the small cache.
			final Drawable drawable = cache.get(url);
			host.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if (drawable != null && url.equals(getImageLoadUrl(image))) 
					{
						image.setImageDrawable(drawable);
					}
				}
			});
		}
	};
	
	public ThumbnailAdapter(Activity host, ListAdapter wrapped, 
			SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache, int[] imageIds) 
	{
		this.host = host;
		this.wrapped = wrapped;
		this.cache = cache;
		this.imageIds = imageIds;
		wrapped.registerDataSetObserver(new DataSetObserver() 
		{
			@Override
			public void onChanged() 
			{
				notifyDataSetChanged();
			}
			
			@Override
			public void onInvalidated() 
			{
				notifyDataSetInvalidated();
			}
		});
		cache.getBus().register(getBusKey(), onCache);
	}
	
	public void close() 
	{
		cache.getBus().unregister(onCache);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = wrapped.getView(position, convertView, parent);
		for (int imageId : imageIds) 
		{
			View image = row.findViewById(imageId);
			String url = getImageLoadUrl(image);
			if (image instanceof ImageView && !TextUtils.isEmpty(url)) 
			{
				ThumbnailMessage message = cache.getBus().createMessage(getBusKey());
				message.setImageView((ImageView) image);
				message.setUrl(url);
				cache.notify(url, message);
			}
		}
		return(row);
	}
	
	private String getBusKey() 
	{
		return(toString());
	}
	
	private static String getImageLoadUrl(View image) 
	{
		if (image != null && image.getTag() instanceof TagTableClass) 
		{
			return(((TagTableClass) image.getTag()).getImageLoadUrl());
		}
		return(null);
	}
	
	@Override
	public int getCount() 
	{
		return(wrapped.getCount());
	}
	
	@Override
	public Object getItem(int position) 
	{
		return(wrapped.getItem(position));
	}
	
	@Override
	public long getItemId(int position) 
	{
		return(wrapped.getItemId(position));
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return(wrapped.getViewTypeCount());
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		return(wrapped.getItemViewType(position));
	}
	
	@Override
	public boolean areAllItemsEnabled() 
	{
		return(wrapped.areAllItemsEnabled());
	}
	
	@Override
	public boolean isEnabled(int position) 
	{
		return(wrapped.isEnabled(position));
	}
}
