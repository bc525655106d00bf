/*
 * Builds a card that shows a thumbnail and a caption for either a person or a related entity,
 * using the big or small variant of one inflated layout. Construction copies the image URL,
 * caption and id from the model and inflates the view. It then starts a background task that
 * downloads the image over HTTP through HttpManager and posts the decoded bitmap to the UI thread.
 * The imageView field is shared by the inflate step and the task, so it is assigned before the
 * task starts.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.id.HttpManager;
import com.melrilia.id.IOUtilities;
import com.melrilia.model.PersonObject;
import com.melrilia.model.RelatedEntity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class AppearenceObjectView extends LinearLayout{

	protected final String TAG = AppearenceObjectView.class.getSimpleName();
	
	private String imageUrl;
	private String textIfAny;
	private String id;
	/**
	 * Chooses which layout variant getObjectView reveals; both constructors set it before
	 * inflating.
	 */
	private boolean isBigImage = true;
	
	private ImageView imageView;
	
	private Activity activity;
	
	public AppearenceObjectView(Activity context, boolean isBigImage, PersonObject p) {
		super(context);
		this.activity = context;
		this.isBigImage = isBigImage;
		this.imageUrl = p.getImageUrl();
		this.textIfAny = p.getName();
		this.id = p.getId();
		addView(getObjectView());
	}

	public AppearenceObjectView(Activity context, boolean isBigImage, RelatedEntity r) {
		super(context);
		this.activity = context;
		this.isBigImage = isBigImage;
		this.imageUrl = r.getThumbnailUrl();
		this.textIfAny = r.getTitle();
		this.id = r.getId();
		addView(getObjectView());
	}
	
	/**
	 * Small mode hides the big container, shows the small one, and binds imageView and the caption
	 * to the small widgets. A null or empty caption hides the text view instead.
	 */
	private View getObjectView(){

		View view = activity.getLayoutInflater().inflate(R.layout.appearance_image_view, null);    
		TextView tvName;

		if(!isBigImage){

			LinearLayout bigLayout = (LinearLayout) view.findViewById(R.id.framel_appearance);
			bigLayout.setVisibility(View.GONE);

			LinearLayout smallLayout = (LinearLayout) view.findViewById(R.id.l_appearance_small);
			smallLayout.setVisibility(View.VISIBLE);

			imageView = (ImageView) view.findViewById(R.id.iv_appearance_small);
			tvName = (TextView) view.findViewById(R.id.tv_appearance_name_small);

		}else{

			imageView = (ImageView) view.findViewById(R.id.iv_appearance);
			tvName = (TextView) view.findViewById(R.id.tv_appearance_name);

		}

		if((textIfAny != null)&&(textIfAny.length() > 0)) {

			tvName.setText(StringUtils.stringMappingSingleLine(tvName.getPaint(), textIfAny.trim(), 92));

		}else{

			tvName.setVisibility(View.GONE);
		}

		LoadAppearanceImages loadImages = new LoadAppearanceImages();
		loadImages.execute();

		return view;

	}
	
	/**
	 * Runs the download off the UI thread; doInBackground always returns null, so the Byte result
	 * carries nothing.
	 */
	class LoadAppearanceImages extends AsyncTask<Void, Void, Byte>{
		
		@Override
		protected Byte doInBackground(Void... params) {

			InputStream is = null;

			Log.d(TAG, "imageUrl: " + imageUrl);

			BitmapFactory.Options options = null ;
			if(!TextUtils.isEmpty(imageUrl)){

				try {


					options = new BitmapFactory.Options();

					options.inDither = false; // important
					// A sample size of 2 decodes at half width and half height, so a 400x300 image
					// becomes 200x150, a quarter of the pixels.
					options.inSampleSize = 2; // important

					// workarounds for OutOfMemory exceptions
					options.inPurgeable = true;
					options.inInputShareable = true;

					is = makeRequest(imageUrl);

					Log.d(TAG, "isISNUll: " + (is == null));

					final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

					Log.d(TAG, "isBpNUll: " + (bitmap == null));

					// Views may only change on the UI thread, so the bitmap is handed over with
					// runOnUiThread; a null bitmap clears the image.
					AppearenceObjectView.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "isImageNUll: " + (bitmap == null));

							imageView.setImageBitmap(bitmap);
						}
					});



				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					Log.e("MemoryException", "Out of memory error :(");
					System.gc();
				} 
				finally {
					// Runs whether decoding succeeded or failed, so the response stream is closed
					// either way.
					IOUtilities.closeStream(is);
				}
			}
			return null;
		}

		/**
		 * Executes a GET and returns the response body stream, or null when getting the body
		 * throws; exceptions are printed, not rethrown.
		 */
		private InputStream makeRequest(String uri) {

			InputStream is = null;

			HttpGet get = new HttpGet(uri);

			// execute the request
			HttpResponse response = null;
			try {
				response = HttpManager.execute(get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}


			try {

				// read the response
				is = response.getEntity().getContent();

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return is;

		}
	}
}
