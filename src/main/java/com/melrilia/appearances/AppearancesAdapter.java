/*
 * Binds a list of related entities to list rows that show a title and a thumbnail. Each row is
 * inflated once, and its child views are kept in a ViewHolder set as the row's tag, so recycled
 * rows skip findViewById. Thumbnails come only from the shared ImageCache. A miss returns null,
 * the row is shown without an image, and the cache may start a background download. The image
 * appears only when getView is called for that row again.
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

public class AppearancesAdapter extends BaseAdapter {

	private final String TAG = getClass().getSimpleName();
	
	LayoutInflater inflater;
	List<Entity.RelatedEntity> entities;
	ImageCache imageCache;
	
	public AppearancesAdapter(Context context, List<Entity.RelatedEntity> entities, ImageCache imageCache) {
		this.entities = entities;
		this.imageCache = imageCache;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Entity.RelatedEntity getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; the entity itself plays no part in it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView() called...");
		
		ViewHolder viewHolder;
		// Null means no row can be recycled, so a new one is inflated and its holder attached as
		// the tag; otherwise the holder stored earlier is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appearance_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView)convertView.findViewById(R.id.tv_appearance_name);
			viewHolder.thumbnailIv = (ImageView)convertView.findViewById(R.id.iv_appearance_thumbnail);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Entity.RelatedEntity relatedEntity = entities.get(position);
		
		Log.d(TAG, "related_entity: " + relatedEntity.getTitle() + "; " + relatedEntity.getThumbnail());
		
		if (!TextUtils.isEmpty(relatedEntity.getTitle())) {
			viewHolder.nameTv.setText(relatedEntity.getTitle());
		}
		else {
			viewHolder.nameTv.setText("");
		}
		
		String thumbnailUrl = relatedEntity.getThumbnail();
		
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			Bitmap thumbnailImage = imageCache.get(thumbnailUrl);
			if (thumbnailImage != null) {
				viewHolder.thumbnailIv.setImageBitmap(thumbnailImage);
			}
			else {
				// The image is cleared on a miss so a recycled row doesn't keep showing the
				// previous item's thumbnail.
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
