/*
 * Builds one row for a ClipListElement as a LinearLayout. The three-argument constructor inflates
 * related_video_list_item and sets the title, fitted by StringUtils.stringMappingSingleLine to
 * TITLE_LENGTH, together with the source name and " | " plus the display length. It then starts
 * the thumbnail's download and decode on a worker thread, which sets the image from the UI thread,
 * and adds the inner super view found by id. Tapping the inflated view forwards to the info
 * button, whose tag holds the video id.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.model.ClipListElement;

import java.net.URL;

public class FollowsListItemView extends LinearLayout{	

	private final Activity activity;
	private ClipListElement relatedVideo;
	private boolean flag;
	private final int TITLE_LENGTH = 360;
	
	/**
	 * Sets only the activity; relatedVideo stays null and no child view is added.
	 */
	public FollowsListItemView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = context;
		
	}
	
	public FollowsListItemView(Activity context,ClipListElement listelement,boolean flag)
	{
		super(context);
		this.activity = context;
		this.relatedVideo = listelement;
		this.flag = flag;
		addView(getListElementView());
	}
	private View getListElementView(){
		View ConvertView = activity.getLayoutInflater().inflate(R.layout.related_video_list_item, null);
		LinearLayout linearLayout = (LinearLayout) ConvertView.findViewById(R.id.l_list_element_super_view);
		
			final ImageView iv_thumb = (ImageView) ConvertView.findViewById(R.id.iv_thumbnail);
		
			TextView tv_title  = (TextView) ConvertView.findViewById(R.id.tv_clip_element_title);
			final Button btn_info = (Button)ConvertView.findViewById(R.id.btn_info);
			// The video id rides on the button's tag so whatever click handler the button has can
			// tell which clip was chosen.
			btn_info.setTag(relatedVideo.getVideoId());
			final Paint aFont = tv_title.getPaint();
			tv_title.setText( StringUtils.stringMappingSingleLine(aFont, relatedVideo.getTitle(), TITLE_LENGTH) );
			TextView tv_displayLength  = (TextView) ConvertView.findViewById(R.id.tv_clip_element_display_length);
			
			TextView tvSourceName = (TextView) ConvertView.findViewById(R.id.tv_clip_element_source_name);
			tvSourceName.setText(relatedVideo.getSourceName());
			tv_displayLength.setText(" | "+relatedVideo.getDisplayLength());
			
			// The thumbnail is downloaded on a worker thread and set from the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try{
						// Any failure, such as a malformed URL, a network error or a decode problem, is
						// caught below and printed, leaving the image view as inflated.
						URL newurl = new URL(relatedVideo.getThumbnailUrl());
						final Bitmap bitmap = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								iv_thumb.setImageBitmap(bitmap);
							}
						});
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		
	   // Clicks on the inflated view are passed to btn_info, so the row and the button reach the
	   // same handler.
	   ConvertView.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			btn_info.performClick();
		}
	});
		
		return linearLayout;

	}
	
}
