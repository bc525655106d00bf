/*
 * Builds a row for one comment, showing the author's name, the text, a timestamp and a profile
 * picture. Construction inflates the row, starts a background task that downloads the picture, and
 * fills the text fields at once. The first word of the time is styled through
 * StringUtils.setSpanBetweenTokens. The task and the row share iv_thumb, which is set before the
 * task starts. The image is applied on the UI thread, with a fallback drawable when decoding
 * yields nothing.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.logger.Logger;
import com.melrilia.model.Comment;

import java.net.URL;

public class CommentsView extends LinearLayout {

	private Comment comment;
	private final Activity activity;
	ImageView iv_thumb;

	private boolean isExpanded = false;

	/**
	 * The layout-inflation constructor sets no comment and adds no child view.
	 */
	public CommentsView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
	}

	public CommentsView(Activity context, Comment comment) {
		super(context);
		activity = context;
		this.comment = comment;

		addView(getListElementView());
	}
	
	public CommentsView(Activity context, Comment comment, boolean isExpanded){
		super(context);
		activity = context;
		this.comment = comment;
		this.isExpanded = isExpanded;
		addView(getListElementView());
		
	}


	/**
	 * 
	 * set the layout 
	 * hook up widgets 
	 */
	private View getListElementView() { 

		LayoutInflater inflater = activity.getLayoutInflater();
		View ConvertView = inflater.inflate(R.layout.comments_list_item_view, null);
			

		iv_thumb = (ImageView)ConvertView.findViewById(R.id.iv_tweet);


		FetchImage fetchImage = new FetchImage();
		fetchImage.execute();
		
		TextView tvName = (TextView)ConvertView.findViewById(R.id.tv_title);
		TextView tvText = (TextView)ConvertView.findViewById(R.id.tv_text);
		TextView tvTime = (TextView)ConvertView.findViewById(R.id.tv_comment_time);

		tvName.setText(comment.getName());
		tvText.setText(comment.getText());

		StringBuilder dateText = new StringBuilder();

		// the first word of the time is wrapped in tokens so it gets styled
		dateText.append("&&"+comment.getTime().split(" ")[0]+"&&");
		// The remaining words are rejoined with single spaces; e.g. "5 minutes ago" becomes "&&5&&
		// minutes ago", so only "5" gets the smaller bold white spans.
		for(int i =1 ; i< comment.getTime().split(" ").length; i++){
			dateText.append(" "+comment.getTime().split(" ")[i]);
		}

		CharSequence time = StringUtils.setSpanBetweenTokens(dateText.toString(), "&&", 
				new RelativeSizeSpan(0.9f),
				new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(Color.WHITE)); 

		tvTime.setText(time);

		return ConvertView;
	}

	/**
	 * Downloads and decodes the profile picture at half resolution off the UI thread;
	 * doInBackground always returns null.
	 */
	class FetchImage extends AsyncTask<Void, Void, Byte> {

		Bitmap bitmap = null;
		
		@Override
		protected Byte doInBackground(Void... arg0) {
			URL newurl;
			try {
				newurl = new URL(comment.getImgeUrl());
				
				try {
					
					BitmapFactory.Options 
					  options = new BitmapFactory.Options();
					options.inDither = false; // important
					options.inSampleSize = 2; // important
					// workarounds for OutOfMemory exceptions
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(newurl.openConnection().getInputStream(), null, options);
				} catch (Exception e) {
					Logger.printMessage(
							"TweetView", 
							"**** Tweet profile image is not the binary data *****", 
							11);
				}

				// Posted whether or not decoding worked. It is skipped only when building the URL
				// throws, as for a null or malformed image URL, which leaves the image view
				// untouched.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(bitmap != null){
							iv_thumb.setImageBitmap(bitmap);
						}else{
							iv_thumb.setBackgroundResource(R.drawable.tweet);
						}
					}
				});

			}catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Log.e("MemoryException", "Out of memory error :(");
				System.gc();
			} 

			return null;
		}

	}
}
