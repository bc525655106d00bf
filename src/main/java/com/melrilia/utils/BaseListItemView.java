/*
 * Builds a single list row for a clip, inflating a layout chosen by the caller and filling title,
 * source, length and thumbnail from a ClipListElement. The thumbnail is downloaded on a worker
 * thread that the constructor starts, and shown from the UI thread when it arrives. A click
 * anywhere on the row is forwarded to the info button, whose tag carries the video id.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.model.ClipListElement;

import java.net.URL;

public class BaseListItemView extends LinearLayout{

	private ClipListElement relatedVideo;
	private final Activity activity;
	
	// The below value has been taken to trim the titles of related videos
	private final int TITLE_LENGTH = 360;
	
	private int layoutId;
   
	public BaseListItemView(Activity context,int elementLayoutId  ,ClipListElement ele, boolean isList) {
	    super(context);
	    activity = context;
	    relatedVideo = ele ;
	    layoutId = elementLayoutId;
	    
	    addView(getListElementView());
	}
	
	   /**
	    * This constructor leaves relatedVideo null and adds no child, so the row stays empty.
	    */
	   public BaseListItemView(Activity context, AttributeSet attrs) {
		      super(context, attrs);
		      activity = context;
		   }

		   /**
		    * 
		    * set the layout 
		    * hook up widgets 
		    */
		   private View getListElementView() { 
			   
			   
			   LayoutInflater inflater = activity.getLayoutInflater();
			   View ConvertView = inflater.inflate(layoutId, null);
			      
			      LinearLayout linearLayout = (LinearLayout)ConvertView.findViewById(R.id.l_list_element_super_view);
			      final ImageView iv_thumb = (ImageView)ConvertView.findViewById(R.id.iv_thumbnail);
				   TextView tv_title  = (TextView)ConvertView.findViewById(R.id.tv_clip_element_title);
				   Button btn_info = (Button) ConvertView.findViewById(R.id.btn_info);
				   
				   // The video id sits in the button's tag so that whoever handles its click can
				   // tell which clip it belongs to.
				   btn_info.setTag(relatedVideo.getVideoId());
				   
				   Paint aFont = tv_title.getPaint();
				   
					tv_title.setText(StringUtils.stringMappingSingleLine(aFont, relatedVideo.getTitle(),TITLE_LENGTH));				
					         
					  TextView tv_displayLength = (TextView) ConvertView.findViewById(R.id.tv_clip_element_display_length);
					  
					  TextView tvSourceName = (TextView) ConvertView.findViewById(R.id.tv_clip_element_source_name);		     
				         
				         tvSourceName.setText(relatedVideo.getSourceName());
				         // The length starts with a divider so it reads after the source name,
				         // e.g. the source followed by " | 3:25".
				         tv_displayLength.setText(" | "+relatedVideo.getDisplayLength());
				         
				         // The thumbnail is downloaded on a worker thread and set from the UI thread.
				         new Thread(new Runnable() {
				         public void run() {
				         URL newurl;
				   	 try {
				   		 newurl = new URL(relatedVideo.getThumbnailUrl());
				   	    // Opens the URL and decodes the full-size image on the worker thread; any
				   	    // failure is printed and leaves the thumbnail at its layout default.
				   	    final Bitmap bitmap = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
				   	    activity.runOnUiThread(new Runnable() {
				   	    	public void run() {
				   	    		iv_thumb.setImageBitmap(bitmap);
				   	    	}
				   	    });
				   	 } catch (Exception e) {
				   	 e.printStackTrace();
				   	 }
				         }
				         }).start();
				   
				  
				  
				   // The click is forwarded to the info button, so the row and the button reach
				   // the same handler.
				   ConvertView.setOnClickListener(new OnClickListener() {
					

					@Override
					public void onClick(View v) {
						
						btn_info.performClick();

					}
				});
				   

		      // Returns the view with id l_list_element_super_view, which the constructor adds as
		      // this row's child.
		      return linearLayout;
		   }
		   		   
}
