/*
 * One row of a related-videos or episodes list for a ClipListElement: the related_list_item_view
 * layout with the title fitted to TITLE_LENGTH pixels, the source name and " | " plus the display
 * length. It may be built on a worker thread and is given the application context, so the
 * thumbnail is downloaded on a worker thread and shown from the main thread; the decoded bitmap is
 * kept in bitmapThumb, shown in iv, so a screen can release it when it stops.
 */
package com.melrilia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.model.ClipListElement;

import java.io.InputStream;
import java.net.URL;

public class RelatedVideosListItemView extends LinearLayout {

	private final int TITLE_LENGTH = 360;

	public ImageView iv;
	public Bitmap bitmapThumb;

	/**
	 * isList is true for every caller; rows of both lists look the same.
	 */
	public RelatedVideosListItemView(Context context, ClipListElement relatedVideo, boolean isList) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.related_list_item_view, this, true);
		iv = (ImageView) findViewById(R.id.iv_thumbnail);
		TextView tvTitle = (TextView) findViewById(R.id.tv_clip_element_title);
		tvTitle.setText(StringUtils.stringMappingSingleLine(tvTitle.getPaint(), relatedVideo.getTitle(), TITLE_LENGTH));
		((TextView) findViewById(R.id.tv_clip_element_source_name)).setText(relatedVideo.getSourceName());
		((TextView) findViewById(R.id.tv_clip_element_display_length)).setText(" | " + relatedVideo.getDisplayLength());
		final String thumbnailUrl = relatedVideo.getThumbnailUrl();
		if (thumbnailUrl != null) {
			new Thread(new Runnable() {
				public void run() {
					loadThumbnail(thumbnailUrl);
				}
			}).start();
		}
	}

	private void loadThumbnail(String thumbnailUrl) {
		try {
			InputStream in = new URL(thumbnailUrl).openConnection().getInputStream();
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					bitmapThumb = bitmap;
					iv.setImageBitmap(bitmap);
				}
			});
		} catch (Exception e) {
			// The row stays without a thumbnail, as its siblings do when a download fails.
			e.printStackTrace();
		}
	}
}
