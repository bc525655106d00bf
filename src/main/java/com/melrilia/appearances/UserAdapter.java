/*
 * Binds a list of social items to rows showing a name and a thumbnail, in the same way as the
 * appearances list. Rows are inflated once and their views cached in a ViewHolder tag. Thumbnails
 * are read from the given ImageCache, which returns null until a background download has stored
 * the image.
 */
package com.melrilia.appearances;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.request.Entity;

import java.util.List;

public class UserAdapter extends BaseAdapter {

	private final String TAG = getClass().getSimpleName();
	
	LayoutInflater inflater;
	List<Entity.SocialItem> socialList;
	ImageCache imageCache;
	
	public UserAdapter(Context context, List<Entity.SocialItem> socialList, ImageCache imageCache) {
		this.socialList = socialList;
		this.imageCache = imageCache;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return socialList.size();
	}

	@Override
	public Entity.SocialItem getItem(int position) {
		return socialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView() called...");
		
		ViewHolder viewHolder;
		// A new row is built only when nothing can be recycled; otherwise the holder stored in the
		// tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appearance_user_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView)convertView.findViewById(R.id.tv_user_name);
			viewHolder.thumbnailIv = (ImageView)convertView.findViewById(R.id.iv_user_thumbnail);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Entity.SocialItem socialItem = socialList.get(position);
		
		Log.d(TAG, "liked_item: " + socialItem.getName() + "; " + socialItem.getThumbnail());
		
		// An empty name clears the TextView, so a recycled row drops the previous item's name.
		if (!TextUtils.isEmpty(socialItem.getName())) {
			viewHolder.nameTv.setText(socialItem.getName());
		}
		else {
			viewHolder.nameTv.setText("");
		}
		
		String thumbnailUrl = socialItem.getThumbnail();
		
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			Bitmap thumbnailBitmap = imageCache.get(thumbnailUrl);
			if (thumbnailBitmap != null) {
				viewHolder.thumbnailIv.setImageBitmap(thumbnailBitmap);
			}
			else {
				// A miss clears the image so the row doesn't show another item's thumbnail while
				// the download runs.
				viewHolder.thumbnailIv.setImageBitmap(null);
			}
		}
		else {
			viewHolder.thumbnailIv.setImageBitmap(null);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView nameTv;
		ImageView thumbnailIv;
	}
}
