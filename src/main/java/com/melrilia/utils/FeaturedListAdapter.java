/*
 * Adapts a list of FeaturedTerms into list rows whose only filled field is the title taken from
 * each item's term. Each getView call inflates the row layout given to the constructor and wraps
 * it in a ViewHolder. The holder looks up the thumbnail, length text and upper row, appends an
 * inflated search item view into that upper row, and hides the divider. getItem reads from the
 * list passed to the ArrayAdapter superclass, and the holder is kept as the row's tag.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.logger.Logger;
import com.melrilia.model.FeaturedTerms;

import java.util.List;

public class FeaturedListAdapter extends ArrayAdapter<FeaturedTerms>{

	private final Activity activity;
	private final int resId;
	private List<FeaturedTerms> list;

	
	public FeaturedListAdapter(Activity activity, int listViewLayout,
			List<FeaturedTerms> list) {
	    super(activity, listViewLayout, list);
	    this.activity = activity;
	    resId = listViewLayout;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		
		LayoutInflater inflater = activity.getLayoutInflater();
		
		// a fresh row is inflated for every position
		View row = inflater.inflate(resId, null);
		// The holder must be built before populateFrom, because tvTitle is assigned only inside
		// getSearchItemView, which the constructor calls.
		ViewHolder holder = new ViewHolder(row, activity);
		row.setTag(holder);
		
		holder.populateFrom(getItem(position));

		return row;
	}
	
	/**
	 * Starts the video detail screen by explicit package and class name, passing videoId under the
	 * "current_video_detail_id" extra that the screen reads.
	 */
	private void moveToScreen(String videoId){
		Intent intent = new Intent();
		intent.setClassName("com.melrilia.activity", "com.melrilia.activity.VideoDetailScreenImpl"); 
		intent.putExtra("current_video_detail_id", videoId);
		activity.startActivity(intent);
	}
	
	/**
	 * Caches the views of one row; it is created once per row and lives as that row's tag.
	 */
	static class ViewHolder{
		
		private View row = null;
		private final ImageView ivThumb;
		private final TextView tvDisplayLength;
		private final Activity activity;
		private final LinearLayout layoutUpper;
		private TextView tvTitle;
		
		
		private TextView tvSourceName;
		private TextView tvDaysAdded;
		private ImageView ivSprite1;
		private ImageView ivSprite2;
		private ImageView ivSprite3;
		private ImageView ivSprite4;
		private ImageView ivSprite5;
		private ImageView ivSpriteLarge;
		private ImageView ivSpriteSmall;
		private ImageView ivSourceIcon;
		private TextView tvLikes;
		private TextView tvViews;
		private TextView tvEpisodes;
		private TextView tvSeasons;
		int screenWidth;
		/**
		 * Fixed sizes kept alongside screenWidth; no code shown here reads them.
		 */
		private final int H_PADDING = 72;
		private final int IMG_VIEW_WIDTH = 160;
		private TextView tvDesc;
		
		
		ViewHolder(View row, Activity activity){
			this.row = row;
			this.activity = activity;

			
			ivThumb           = (ImageView) row.findViewById(R.id.iv_thumb);
			tvDisplayLength   = (TextView) row.findViewById(R.id.tv_clip_element_display_length);
			layoutUpper = (LinearLayout) row.findViewById(R.id.l_upper_row);
			// Adding the search item layout here is what gives the holder its title view; without
			// it populateFrom would have no tvTitle to fill.
			layoutUpper.addView(getSearchItemView());
			((ImageView) row.findViewById(R.id.iv_divider)).setVisibility(View.GONE);
			
		}
		
		private View getSearchItemView(){
			View convertView = activity.getLayoutInflater().inflate(R.layout.search_list_item_view_new, null);
			tvTitle            = (TextView) convertView.findViewById(R.id.tv_title); 
			
					
			return convertView;
		}
		
		private View getSpriteRow(){
			
			View convertView = activity.getLayoutInflater().inflate(R.layout.sprites_row, null);
			// Replaces any click listener on the whole row with one whose handler does nothing.
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					
				}
			});
					
			return convertView;
		}
		
		/**
		 * Logs a fixed message and then sets only the title text; every other view keeps what the
		 * layout inflated.
		 */
		void populateFrom(final FeaturedTerms listElement){
			
			Logger.printMessage("Featured", "populate", 11);
			tvTitle.setText(listElement.getTerm());
			
		} 
		
	}

}
