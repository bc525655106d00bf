/*
 * Adapts a list of ClipListElement items to rows of one layout, caching a ViewHolder in each row's
 * tag so recycled rows skip widget lookups. getView inflates a row on first use, then calls
 * populateFrom, which fills it in one of two modes chosen by the adapter type byte. The clip mode
 * shows title, length, views, season, episode and date. Type 3 is the topic mode: it hides those
 * and shows the topic name and an unfollow button. Images are not loaded here: the thumbnail is
 * reset to a placeholder and tagged with a TagTableClass holding its URL.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.model.ClipListElement;

import java.util.List;

public class CommonListAdapter extends ArrayAdapter<ClipListElement>{

	private final Activity activity;
	private final int resId;
	
	/**
	 * Read once in the constructor and copied into each holder to cap the title width.
	 */
	public int screenWidth;
	
	/**
	 * The value 3 selects topic mode in populateFrom; any other value selects clip mode.
	 */
	private final byte adapterFor;
	private static final String SEASON = "Season: ";
	private static final String EPISODE = "Episode: ";
	
	public CommonListAdapter(Activity act, int textViewResourceId,
			List<ClipListElement> objects, byte adapterType) {

		super(act, textViewResourceId, objects);
		this.activity = act;
		this.resId = textViewResourceId;
		
		screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		
		adapterFor = adapterType;
		
	}
	
	
	/**
	 * A null convertView is inflated and given a new holder stored as its tag. Recycled rows reuse
	 * that holder, so they must come from this adapter's layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is null for the first call, so need to inflate here
		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(resId, null);
			
			holder = new ViewHolder(convertView, screenWidth, adapterFor);
			holder.iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_clip_element_title);
			holder.tv_display_length = (TextView) convertView.findViewById(R.id.tv_clip_element_display_length);
			
			holder.seasonTv = (TextView) convertView.findViewById(R.id.tv_clip_element_season);
			holder.episodeTv = (TextView) convertView.findViewById(R.id.tv_clip_element_episode);
			holder.dateAddedTv = (TextView) convertView.findViewById(R.id.date_added_tv);
			holder.seasonTxt = (TextView) convertView.findViewById(R.id.season_txt);
			holder.episodeTxt = (TextView) convertView.findViewById(R.id.episode_txt);
			
			convertView.setTag(holder);					
		}
		else {
			
			holder = (ViewHolder) convertView.getTag();
		}

		// Every call repopulates, because a recycled holder still shows its previous item.
		holder.populateFrom(getItem(position));

		return convertView;
	}
	
	
	/**
	 * Keeps references to a row's widgets. getView sets the thumbnail, title, length and
	 * season/episode/date fields that populateFrom needs. The constructor looks up the source
	 * name, the source icon and the full-episode icon.
	 */
	static class ViewHolder {

	   private TextView dateAddedTv;
	   private TextView seasonTv;
	   private TextView episodeTv;
	   
	   private TextView seasonTxt;
	   private TextView episodeTxt;
		
	   private final TextView tv_source_name;
	   private final ImageView ivSourceIcon;
	   private final ImageView ivFullEpisode;
	   
	   private final int H_PADDING = 72;
	   
	   private final int IMG_VIEW_WIDTH = 160;
	   private final int TITLE_LENGTH = 360;

	   private ImageView iv_thumbnail;
	   private TextView tv_title;
	   private TextView tv_display_length;
	   int screenWidth;
	   private View row = null;
	   private final byte adapterFor;
	   private final String DIVIDER = " | ";
	   
	   ViewHolder(View row , int screenWidth, byte  adapterFor) {


	      this.row = row;
	      this.adapterFor = adapterFor;
	      this.screenWidth = screenWidth;

	      tv_source_name = (TextView)row.findViewById(R.id.tv_clip_element_source_name);
	      ivSourceIcon = (ImageView)row.findViewById(R.id.iv_source_icon_img);	 
	      ivFullEpisode = (ImageView)row.findViewById(R.id.iv_full_episode);
	   }

	   void populateFrom(final ClipListElement ele) {
		   
		 
		   TagTableClass tag = new TagTableClass(ele.getThumbnailUrl(), 
				 null, null, ele.getUrl(), ele.getVideoId());
		 
		   TagTableClass sourceIconTag = new TagTableClass(ele.getSourceIconUrl(), 
					 null, null, null, null);
		   		   
		      // The thumbnail is reset to the placeholder first, so a recycled row does not start
		      // with the previous item's image.
		      iv_thumbnail.setImageResource(R.drawable.img_placeholder);
	      

	      if(adapterFor != 3){
	    	  TextView tv_views  = (TextView) row.findViewById(R.id.tv_clip_element_views);
	    	  
	    	  TextView tvSeason  = (TextView) row.findViewById(R.id.tv_clip_element_season);
	    	  TextView tvEpisode  = (TextView) row.findViewById(R.id.tv_clip_element_episode);
	    	  
	    	  if(ele.getViewCount() != null && ele.getViewCount().length()>0){
				   tv_views.setText(DIVIDER+ele.getViewCount()+" views");
	    	  }
	    	  else{
	    		  tv_views.setText("");
	    	  }
	    	  
	    	  
	    	  // getContentType_id must be non-null here; an id equal to "4" shows the full-episode
	    	  // icon, and any other hides it.
	    	  if(ele.getContentType_id().equalsIgnoreCase("4")){
	    		  ivFullEpisode.setVisibility(View.VISIBLE);
	    	  }
	    	  else{
	    		  ivFullEpisode.setVisibility(View.GONE);
	    	  }
	    	  
	    	  String season = ele.getSeason();
	    	  String episode = ele.getEpisode();
	    	  
	    	  Log.v("Bugs", "season: " + season);
	    	  
	    	  // Season and episode each show their label and value only when non-empty. Otherwise
	    	  // both are cleared or hidden, so recycled rows drop old values.
	    	  if(!TextUtils.isEmpty(season)){
	    		  seasonTxt.setVisibility(View.VISIBLE);
	    		  seasonTv.setText(season + ": ");
	    	  }
	    	  else{
	    		  seasonTv.setText("");
	    		  seasonTxt.setVisibility(View.GONE);
	    	  }
	    	  
	    	  if(!TextUtils.isEmpty(episode)){
	    		  episodeTxt.setVisibility(View.VISIBLE);
	    		  episodeTv.setText(episode + " ");
	    	  }
	    	  else{
	    		  episodeTv.setText("");
	    		  episodeTxt.setVisibility(View.GONE);
	    	  }
	    	  
	    	  String dateAddedDisplay = ele.getDateAddedDisplay();
	    	  
	    	  // The date gets a leading divider only when a season or episode comes before it.
	    	  // With season "2" and date "3 days ago" it reads "| Added 3 days ago"; with neither
	    	  // it reads "Added 3 days ago".
	    	  if(!TextUtils.isEmpty(dateAddedDisplay)){
	    		  
	    		  if(TextUtils.isEmpty(season) && TextUtils.isEmpty(episode)){	    		  
	    			  dateAddedTv.setText("Added " + dateAddedDisplay);
	    		  }else{
	    			  dateAddedTv.setText("| Added " + dateAddedDisplay);
	    		  }
	    	  	  }
	    	  else{
	    		  dateAddedTv.setText("");
	    	  }
				   
				   Paint aFont = tv_title.getPaint();
				   
				   FrameLayout spriteLayout = (FrameLayout)row.findViewById(R.id.l_small_frames_outer);
				   spriteLayout.setVisibility(View.GONE);
				   
				   iv_thumbnail.setTag(tag);
				   
					tv_title.setText(StringUtils.stringMappingSingleLine(aFont, ele.getTitle(),TITLE_LENGTH));				

					// The title is capped by the screen width minus the image width and padding;
					// e.g. a 480-pixel screen gives 480 - (160 + 72) = 248.
					tv_title.setMaxWidth(screenWidth - (IMG_VIEW_WIDTH + H_PADDING));
					     
					  tv_display_length.setText(ele.getDisplayLength());
					  tv_source_name.setText(ele.getSourceName());
				         
				         if(sourceIconTag != null){
				        	 ivSourceIcon.setTag(sourceIconTag);
				         }


					   // The info button carries the video id, and clicks on the row or the
					   // thumbnail are forwarded to it, so all three reach the same handler.
					   final Button btn_info = (Button) row.findViewById(R.id.btn_info);
					   btn_info.setTag(ele.getVideoId());
					   
					
					   row.setOnClickListener(new View.OnClickListener() {
						

						@Override
						public void onClick(View v) {
							
							btn_info.performClick();
							
						}
					});	
					   
					   iv_thumbnail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							btn_info.performClick();
							
						}
					});
	      }else if(adapterFor == 3){

	    	 LinearLayout seasonLayout = (LinearLayout) row.findViewById(R.id.l_list_item_season);
	    	 seasonLayout.setVisibility(View.GONE);
	    	
	    	 RelativeLayout timeLayout = (RelativeLayout) row.findViewById(R.id.l_list_item_time);
	    	 timeLayout.setVisibility(View.GONE);
	    	 tv_title.setVisibility(View.GONE);
	    	 
	    	 TagTableClass tag1 = new TagTableClass(ele.getThumbnailUrl(), 
					 null, null, ele.getUrl(), ele.getVideoId());
	    
			 iv_thumbnail.setTag(tag1);
	    	
	    	 Button btnUnfollow = (Button) row.findViewById(R.id.btn_unfollow);
	    	 btnUnfollow.setTag(ele.getTopicId());
	    	 
	    	 LinearLayout layUnfollow = (LinearLayout) row.findViewById(R.id.l_unfollow);
	    	 layUnfollow.setVisibility(View.VISIBLE);
	    	 
	    	 FrameLayout spriteLayout = (FrameLayout)row.findViewById(R.id.l_small_frames_outer);
			   spriteLayout.setVisibility(View.GONE);
			   
			   TextView tv = (TextView)row.findViewById(R.id.tv_clip_element_display_length);
				 tv.setVisibility(View.GONE);
			   
	    	 TextView tvTopicName = (TextView) row.findViewById(R.id.tv_topic_name);
	    	 tvTopicName.setText(ele.getTitle());
	      }
	      }

	   /**
	    * These lazy getters look the widget up in the row on first use when getView has not
	    * already set it.
	    */
	   ImageView getThumbnailView() {
	      if (iv_thumbnail == null) {
	         iv_thumbnail = (ImageView) row.findViewById(R.id.iv_thumbnail);
	      }
	      return iv_thumbnail;
	   }

	   TextView getTv_displayLength() {
	      if (tv_display_length == null) {
	         tv_display_length = (TextView) row.findViewById(R.id.tv_clip_element_display_length);
	      }
	      return tv_display_length;
	   }

	   TextView getTv_title() {
	      if (tv_title == null) {
	         tv_title = (TextView) row.findViewById(R.id.tv_clip_element_title);
	      }
	      return tv_title;
	   }
	   
	}
}
