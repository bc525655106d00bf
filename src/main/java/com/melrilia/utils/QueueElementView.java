/*
 * Builds one queue row for a ClipListElement as a LinearLayout. The three-argument constructor
 * inflates queue_element and sets the title, fitted by StringUtils.stringMappingSingleLine to
 * TITLE_LENGTH, together with the source name and " | " plus the display length. It then starts
 * the thumbnail's download and decode on a worker thread, which sets the image from the UI thread,
 * and adds the RelativeLayout super view found by id. Tapping the inflated view forwards to the
 * info button, whose tag carries the video id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.model.ClipListElement;

import java.net.URL;

public class QueueElementView extends LinearLayout {	

	private final Activity activity;
	private ClipListElement queueVideo;
	private boolean flag;
	private final int TITLE_LENGTH = 360;
	/**
	 * Package-visible and assigned in getListElementView, so it holds a view only after the
	 * three-argument constructor has run.
	 */
	ImageView iv_thumb;

	/**
	 * Sets only the activity; queueVideo stays null and no child view is added.
	 */
	public QueueElementView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = context;
		
	}
	
	public QueueElementView(Activity context,ClipListElement listelement,boolean flag)
	{
		super(context);
		this.activity = context;
		this.queueVideo = listelement;
		this.flag = flag;
		addView(getListElementView());
	}
	private View getListElementView(){
		View ConvertView = activity.getLayoutInflater().inflate(R.layout.queue_element, null);
		RelativeLayout parentLayout = (RelativeLayout) ConvertView.findViewById(R.id.l_list_element_super_view);
		
			iv_thumb = (ImageView) ConvertView.findViewById(R.id.iv_thumbnail);
		
			TextView tv_title  = (TextView) ConvertView.findViewById(R.id.tv_clip_element_title);
			final Button btn_info = (Button)ConvertView.findViewById(R.id.btn_info);
			btn_info.setTag(queueVideo.getVideoId());
			final Paint aFont = tv_title.getPaint();
			tv_title.setText( StringUtils.stringMappingSingleLine(aFont, queueVideo.getTitle(), TITLE_LENGTH) );
			TextView tv_displayLength  = (TextView) ConvertView.findViewById(R.id.tv_clip_element_display_length);
			TextView tvSourceName = (TextView) ConvertView.findViewById(R.id.tv_clip_element_source_name);
			tvSourceName.setText(queueVideo.getSourceName());
			tv_displayLength.setText(" | "+queueVideo.getDisplayLength());
			// The thumbnail is downloaded on a worker thread and set from the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try{
						// Errors from the URL, the connection or the decode are caught below and printed,
						// so the thumbnail keeps its inflated state.
						URL newurl = new URL(queueVideo.getThumbnailUrl());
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
		// Clicks on the inflated view are passed to btn_info, so both reach the handler that reads
		// the video id from the button's tag.
		ConvertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_info.performClick();
			}
		});
		
		return parentLayout;

	}
	
}
