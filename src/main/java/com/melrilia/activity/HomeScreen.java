/*
 * Runs the app's home screen. On creation it wires the nav bar, records the device id and user
 * agent in dataManager, and starts a server update check. On every resume it rebuilds a swipeable
 * gallery of slides. The list galleryTrendingList is shared by the adapter, the dot row under the
 * gallery and the background trending fetch, and each slide added is paired with one dot through
 * addViewToGalleryScrollBar. A user with no restored Facebook session and five or more stored
 * video ids sees a locked gallery until authorization succeeds.
 */
package com.melrilia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.common.exception.MelriliaRuntimeException;
import com.melrilia.facebook.FacebookSessionStore;
import com.melrilia.id.HttpManager;
import com.melrilia.logger.Logger;
import com.melrilia.model.Trending;
import com.melrilia.request.Request;
import com.melrilia.request.ResultType;
import com.melrilia.request.generator.UpdateRequest;
import com.melrilia.utils.AndroidUtils;
import com.melrilia.utils.DeviceManager;
import com.melrilia.utils.StringUtils;
import com.melrilia.view.CustomGallery;
import com.melrilia.view.NavBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose gallery fields are reused and reset on each onResume rather than only in
 * onCreate, so their state outlives a pause.
 */
@TTAnnotation.AnalyticPage(pageName = "HomeScreen")
public class HomeScreen extends BaseScreen
{
	// Strings
	static final private String TAG = HomeScreen.class.getSimpleName();

	// Flags
	private boolean appLocked = false;

	// Container classes
	private ArrayList<Trending> galleryTrendingList = new ArrayList<Trending>();
	/**
	 * Created lazily once. FetchTrendingImages notifies it when done, and manageGalleryView sets
	 * or notifies it in the same call that can start that task.
	 */
	private ImageAdapter galleryImageAdapter = null;

	// VS Controls
	private CustomGallery imageGallery;
	private NavBar navigationBar;
	/**
	 * Row of dots, one per slide. It is looked up lazily in addViewToGalleryScrollBar, so it stays
	 * null until the first slide is added.
	 */
	private LinearLayout layoutGalleryScrollBar;

	// Constants
	static final private int SEARCHING_DIALOG_ID = 1;
	/**
	 * Request code matched in onActivityResult to start a search after a capture.
	 */
	static final private int CAPTURE_VIDEO_REQUEST_ID = 570;

	// Class variables
	private FetchTrendingImages fetchTrendingImages;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v("Lifecycle", "onCreate() called");
		Log.v(TAG, "onCreate(): native heap size = " + Debug.getNativeHeapSize()) ;
		super.onCreate(savedInstanceState) ;

		setContentView(R.layout.home_screen);

		navigationBar = (NavBar) findViewById(R.id.nav_bar);
		// The nav bar needs the activity before setSelectedTab is called in onStart.
		navigationBar.init(this);

		// Make sure all singleton classes are instantiated
		checkSingletonObjectsPresent();

		// Initialize DeviceManager obj
		DeviceManager dm = new DeviceManager();
		// The telephony service must be set before getDeviceID is read below.
		dm.setTeleManager((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		// Must run before AndroidUtils.getUserAgent is used on the next lines.
		initUserAgent();
		Logger.printMessage(TAG, AndroidUtils.getUserAgent(), 11);

		dataManager.setUuid(dm.getDeviceID());
		dataManager.setUserAgent(AndroidUtils.getUserAgent());

		UpdateRequest updateReq = new UpdateRequest();
		// CheckUpdate's onPreExecute runs during this call on the UI thread, so its loading dialog
		// covers the screen while onResume builds the gallery.
		new CheckUpdate().execute(new Request[] { updateReq.generateRequest() });

	}

	/**
	 * Passes this app's package info and the default display to AndroidUtils. Failing to find its
	 * own package is rethrown unchecked, which aborts onCreate.
	 */
	protected void initUserAgent()
	{
		try
		{
			final Context ctx = getBaseContext();
			AndroidUtils.init(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0), getWindowManager().getDefaultDisplay());
		}
		catch (final PackageManager.NameNotFoundException exception)
		{
			throw new MelriliaRuntimeException("Error getting package info", exception);
		}
	}
	/**
	 * Make sure the tab is highlighted in the nav bar
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// Tab 0 is the home tab.
		navigationBar.setSelectedTab(NavBar.HOME);
	}

	/**
	 * Update screen
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The gallery is rebuilt on every resume, so a changed lock state or Facebook session
		// takes effect after returning from other screens.
		manageGalleryView();
	}

	/**
	 * The method adding images to the scroll images for the gallery view
	 */
	private void addViewToGalleryScrollBar()
	{
		// Called on the UI thread, where runOnUiThread runs the action at once, so the dot exists
		// before manageGalleryView continues.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ImageView imgView = new ImageView(HomeScreen.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 5, 5, 5);
				imgView.setLayoutParams(params);
				imgView.setImageResource(R.drawable.icon_slide_off);
				if (layoutGalleryScrollBar == null)
				{
					layoutGalleryScrollBar = (LinearLayout) findViewById(R.id.l_gallery_scroller);
				}
				layoutGalleryScrollBar.addView(imgView);
				layoutGalleryScrollBar.invalidate();
			}
		});
	}

	/**
	 * Method is required for handling the display of icons on the image gallery section
	 *
	 * @param selectedIndex
	 */
	private void manageGalleryScrollBar(int selectedIndex)
	{
		// With a single slide there is nothing to page through, so the dots are hidden.
		if (layoutGalleryScrollBar.getChildCount() == 1)
		{
			layoutGalleryScrollBar.setVisibility(View.INVISIBLE);
			return;
		}
		else
			{
			layoutGalleryScrollBar.setVisibility(View.VISIBLE);
		}
		// For example, with three dots and selectedIndex 1, dot 1 is on and dots 0 and 2 are off.
		// An index of -1 (no selection) leaves all dots off.
		for (int i = 0; i < layoutGalleryScrollBar.getChildCount(); i++)
		{
			ImageView img = (ImageView) layoutGalleryScrollBar.getChildAt(i);
			if (i == selectedIndex)
			{
				img.setImageResource(R.drawable.icon_slide_on);
			}
			else
				{
				img.setImageResource(R.drawable.icon_slide_off);
			}
		}
	}

	/*
	 * Additional code for keeping the gallery alive when the app is locked
	 * due to blocking page for a user without FB account.
	 */
	private void manageGalleryView()
	{
		final SharedPreferences sharedPrefs = dbManager.getSharedPreferences();
		// Count of stored video ids, compared with 5 to decide the lock.
		final int noOfVideoids = sharedPrefs.getInt("no_of_videoid", 0);

		// The result decides both the lock and whether a sign-in slide is shown.
		boolean isSessionRestored = FacebookSessionStore.restore(facebookSession, this) ;
		// Create a gallery object if it doesnt exist yet
		if (imageGallery == null)
		{
			imageGallery = (CustomGallery) findViewById(R.id.imgGallery);
		}

		// remove all previously added scroller views of the gallery
		if (layoutGalleryScrollBar != null)
		{
			// Dots are cleared together with the list below, so they are re-added one per slide.
			layoutGalleryScrollBar.removeAllViews();
		}
		if (galleryTrendingList == null)
		{
			galleryTrendingList = new ArrayList<Trending>();
		}
		else
		{
			galleryTrendingList.clear();

			// Locked when there is no session and five or more ids. In that case no camera slide
			// is added, and the sign-in slide added below becomes index 0.
			if (!isSessionRestored && noOfVideoids >= 5)
			{
				FlurryAgent.onEvent("App locked after 5 video ids");

				// The nav bar stays disabled until authorization completes.
				navigationBar.setEnabled(false);
				appLocked = true;
			}
			else
			{
				// The empty name makes the adapter hide the info divider. Position 0's text is
				// replaced with fixed messages anyway.
				Trending cameraSlide = new Trending();
				cameraSlide.setDrawable(getResources().getDrawable(R.drawable.home_slide_edu));
				cameraSlide.setName("");
				cameraSlide.setWhy("0");
				galleryTrendingList.add(cameraSlide);
				addViewToGalleryScrollBar();
				appLocked = false;
			}
		}

		// Keeps the highlighted dot in step with the swiped slide.
		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				manageGalleryScrollBar(position);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// With nothing selected the first dot is highlighted.
				manageGalleryScrollBar(0);
			}
		});

		// The sign-in slide lands at index 1 when unlocked and at index 0 when locked.
		if (!isSessionRestored)
		{
			Trending signInSlide = new Trending();
			signInSlide.setDrawable(getResources().getDrawable(R.drawable.home_slide_facebook));
			signInSlide.setName("");
			signInSlide.setWhy("0");
			galleryTrendingList.add(signInSlide);
			addViewToGalleryScrollBar();
		}

		// If FB not connected and no. of vids>= 5 then don't
		// want to show trending images
		if (!isSessionRestored && noOfVideoids >= 5)
		{
			// Clears cached trending items and cancels any running fetch so nothing appears while
			// locked. Nulling the field lets a later rebuild start a new fetch.
			dataManager.setTrendingHome(null);
			if (fetchTrendingImages != null)
			{
				fetchTrendingImages.cancel(true);
				fetchTrendingImages = null;
			}
		}
		else
		{
			// Cached items are reused only when their drawable has already loaded. An exception on
			// one item is logged and the loop goes on.
			ArrayList<Trending> trendinList = dataManager.getTrendingHome();
			if ((trendinList != null) && (trendinList.size() > 0))
			{
				for (int i = 0; i < trendinList.size(); i++)
				{
					try
					{
						if (trendinList.get(i).getDrawable() != null)
						{
							galleryTrendingList.add(trendinList.get(i));
							addViewToGalleryScrollBar();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// A non-null field, even one holding a finished task, prevents a second fetch
				// here. Only the lock branch above clears it.
				if (fetchTrendingImages == null)
				{
					Logger.debug(TAG, "*** trending: request made from manage method");
					fetchTrendingImages = new FetchTrendingImages();
					fetchTrendingImages.execute();
				}
			}
		}

		// Creating an adapter for displaying the images in the
		// center of the screen horizontally
		if (galleryImageAdapter == null)
		{
			// The adapter holds this same list object, so later additions show after
			// notifyDataSetChanged.
			galleryImageAdapter = new ImageAdapter(this, galleryTrendingList);
			imageGallery.setAdapter(galleryImageAdapter);
		}
		galleryImageAdapter.notifyDataSetChanged();

		// Highlight the scroller icon of the selected gallery item
		manageGalleryScrollBar(imageGallery.getSelectedItemPosition());

		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
				// While locked, position 0 is the sign-in slide, so a tap asks for authorization.
				if (position == 0)
				{
					if (appLocked)
					{
						authorizeFBAndUpdateGallery(true);
					}
					else
					{
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						// The streaming preference defaults to false, which opens the landscape
						// camera.
						if (prefs.getBoolean("pref_use_streaming", false))
						{
							final Intent intent = new Intent(HomeScreen.this, VideoIdFinal.class);
							startActivity(intent);
						}
						else
						{
							final Intent intent = new Intent(HomeScreen.this, CameraLandscape.class);
							startActivity(intent);
						}
					}
				}
				else if (FacebookSessionStore.restore(facebookSession, HomeScreen.this) || position != 1)
				{
					if (position > 0)
					{
						Intent appearanceIntent = new Intent(HomeScreen.this, Appearance.class);
						appearanceIntent.putExtra("type", "TV Show");
						// The item's id is turned into a string for the detail screen.
						appearanceIntent.putExtra("entity_id", "" + galleryTrendingList.get(position).getId());
						startActivity(appearanceIntent);
					}
				}
				else
				{
					authorizeFBAndUpdateGallery(appLocked);
				}
					}
				});
	}

	/**
	 * On success it saves the session, stores the access token and rebuilds the gallery, which
	 * then has no sign-in slide. For example, an unlocked list [edu, sign-in, t1] becomes [edu, t1],
	 * and a locked list [sign-in] becomes [edu] and then fills with the trending slides.
	 */
	private void authorizeFBAndUpdateGallery(final boolean isAppLocked)
	{
		facebookSession.authorize(this, facebookPermissions, FACEBOOK_ACTIVITY_CODE,
				new Facebook.DialogListener()
				{
					public void onComplete(Bundle values)
					{
						appLocked = false;
						
						FacebookSessionStore.save(facebookSession, HomeScreen.this) ;

						dataManager.setFBAccessToken(facebookSession.getAccessToken());
						// Rebuilt with the saved session: the sign-in slide and its dot go, the
						// camera slide is back, and trending is fetched when none is cached.
						manageGalleryView();

						// Undoes the nav bar lock set in manageGalleryView.
						navigationBar.setEnabled(true);
					}

					// Every failure path shows the same toast and leaves the lock and the gallery
					// unchanged.
					public void onFacebookError(FacebookError e)
					{
						Log.d(TAG, "onFacebookError() called... =>" + e.getErrorType());
						Toast.makeText(HomeScreen.this, "FB authorization failed. Try again later.", Toast.LENGTH_SHORT).show();
					}

					public void onError(DialogError e)
					{
						Log.d(TAG, "onError() called...");
						Toast.makeText(HomeScreen.this, "FB authorization failed. Try again later.", Toast.LENGTH_SHORT).show();
					}

					public void onCancel()
					{
						Log.d(TAG, "onCancel() called...");
						Toast.makeText(HomeScreen.this, "FB authorization failed. Try again later.", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onBackPressed()
	{
		// Back clears the shared data model and ends the process, so the next launch starts again
		// from onCreate.
		dataManager.resetDataModel();
		finish();
		System.exit(0);

		super.onBackPressed();
	}

	/**
	 * Starts the video search after a successful capture when polling is off
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an OK result for a capture, with polling off and a pending video id search, starts
		// a search. Other OK request codes go to BaseScreen, and cancels are ignored.
		switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case (CAPTURE_VIDEO_REQUEST_ID):
						SharedPreferences prefs = getSharedPreferences("MelriLiaPrefFile", Context.MODE_PRIVATE);
						// Polling defaults to true, so a search starts here only when the
						// preference is explicitly false.
						boolean pollingVal = prefs.getBoolean("polling", true);

						if (!pollingVal && dataManager.isVideoIDSearch())
						{
							// The flag is cleared before starting the task, so one capture
							// triggers at most one search.
							dataManager.setVideoIDSearch(false);
							SearchRequest aSyn = new SearchRequest();
							aSyn.execute();
						}
						break; // Record mode
					default:
						super.onActivityResult(requestCode, resultCode, data);
				}
				break; // Result_ok
			case RESULT_CANCELED:
				break;
			default:
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			// Non-cancelable wait dialog shown and removed by SearchRequest.
			case SEARCHING_DIALOG_ID:
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getResources().getString(R.string.please_wait));
				((ProgressDialog) dialog).setCancelable(false);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Uploads the captured video and searches for a match
	 */
	class SearchRequest extends AsyncTask<Void, Void, Byte>
	{
		/**
		 * Holds the processor's byte code, where 1 means a match was found.
		 */
		private Byte result = (byte) 0;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			showDialog(SEARCHING_DIALOG_ID);
		}

		@Override
		protected Byte doInBackground(Void... argu)
		{
			// The upload and search run on the worker thread while the wait dialog blocks the UI.
			result = requestProcessor.uploadAndSearchVideo();

			return result;
		}

		@Override
		protected void onPostExecute(Byte result)
		{
			super.onPostExecute(result);

			// removeDialog drops the managed dialog, so onCreateDialog builds a new one next time.
			removeDialog(SEARCHING_DIALOG_ID);

			// Any value other than 1 is treated as no match.
			if (result == ResultType.SUCCESS)
			{
				// The search stored the detail, so the detail screen skips its lookup.
				Bundle bundle = new Bundle();
				bundle.putString("current_video_detail_id", (String) dataManager.getObject("video_id_search_result"));
				bundle.putBoolean("skipVideoLookup", true);
				moveToScreen(HomeScreen.this, ".VideoDetailScreenImpl", bundle, false, true);
			}
			else
			{
				Toast.makeText(HomeScreen.this, getResources().getString(R.string.no_match_found), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows each Trending's drawable and text. It wraps the list by reference, so callers change
	 * the list and then notify.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private final LayoutInflater vi;

		private final ArrayList<Trending> drawableList;
		private ImageView imgView;
		private TextView movieTitle;
		private TextView likeCnt;
		private ImageView divider;
		private RelativeLayout infoRL;

		public ImageAdapter(Context c, ArrayList<Trending> drawables)
		{
			this.drawableList = drawables;
			vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return drawableList.size();
		}

		/**
		 * Returns the position rather than the Trending object; click handling reads
		 * galleryTrendingList directly.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated on every call and convertView is never reused. The view
			// fields therefore refer only to the most recently built view.
			View v = vi.inflate(R.layout.homescreen_flipper, parent, false);

			movieTitle = (TextView) v.findViewById(R.id.titleTV);
			likeCnt = (TextView) v.findViewById(R.id.likeCountTV);
			imgView = (ImageView) v.findViewById(R.id.flipImg);
			divider = (ImageView) v.findViewById(R.id.divider);
			infoRL = (RelativeLayout) v.findViewById(R.id.infoRL);

			imgView.setImageDrawable(drawableList.get(position).getDrawable());
			Log.v(TAG, "Dispaly Position: " + position);

			// An empty name clears the info strip and hides the divider. Otherwise the name and
			// the optional why text are shown.
			if (TextUtils.isEmpty(drawableList.get(position).getName()))
			{
				infoRL.setBackgroundColor(android.R.color.transparent);
				divider.setVisibility(View.GONE);
			}
			else
			{
				movieTitle.setText(drawableList.get(position).getName());
				String why = drawableList.get(position).getWhy();
				if (!TextUtils.isEmpty(why))
				{
					likeCnt.setText(why);
				}
			}

			// Slide 0's text is always replaced. It shows the locked message pair when appLocked,
			// or the welcome messages otherwise. The text is split on the && token and given bold
			// white spans through StringUtils.setSpanBetweenTokens.
			if(position < 1)
			{
				if (appLocked)
				{
					movieTitle.setTypeface(Typeface.DEFAULT);
					String homescreen_locked_msg1 = getResources().getString(R.string.homescreen_locked_msg1);
					movieTitle.setTextSize(16.0f);
					movieTitle.setText(homescreen_locked_msg1);
					likeCnt.setTypeface(Typeface.DEFAULT);
					CharSequence homescreen_locked_msg2 = StringUtils
							.setSpanBetweenTokens(getResources().getString(R.string.homescreen_locked_msg2), "&&",
									new RelativeSizeSpan(1.0f), new StyleSpan(Typeface.BOLD),
									new ForegroundColorSpan(Color.WHITE));
					likeCnt.setTextSize(12.0f);
					likeCnt.setText(homescreen_locked_msg2);
				}
				else
				{
					movieTitle.setTypeface(Typeface.DEFAULT);
					String homescreen_msg1 = getResources().getString(R.string.homescreen_msg1);
					CharSequence styled_homescreen_msg1 = StringUtils
							.setSpanBetweenTokens(homescreen_msg1, "&&", new RelativeSizeSpan(1.0f), new StyleSpan(
									Typeface.BOLD), new ForegroundColorSpan(Color.WHITE));
					movieTitle.setTextSize(15.0f);
					movieTitle.setText(styled_homescreen_msg1);
					likeCnt.setTextSize(22.0f);
					likeCnt.setText(getResources().getString(R.string.homescreen_msg2));
				}
			}

			return v;
		}
	}


	/**
	 * Sends the update request, shows a blocking loading dialog, sends the user to the error
	 * screen on no network or a timeout, and offers an update dialog when the server's build
	 * number is higher than the installed versionCode.
	 */
	class CheckUpdate extends AsyncTask<Request, Void, String>
	{

		private String message;
		private String url;
		private String buildNum;
		/**
		 * Milliseconds the update request may take before the error page is shown.
		 */
		private static final long UPDATE_TIMEOUT = 6000L;
		private ProgressDialog myDialog;
		/**
		 * Overwritten from the response. A missing optional field sets errorFound, so no dialog is
		 * shown in that case.
		 */
		private boolean optional = true;

		@Override
		protected void onPreExecute()
		{
			// With no network the task is cancelled and the error screen opened, but the dialog
			// below is still created.
			if (!isNetworkAvailable())
			{
				showErrorPage();
			}
			myDialog = new ProgressDialog(HomeScreen.this);
			myDialog.setMessage("Loading Application");
			myDialog.setCancelable(false);
			myDialog.show();
		}

		@Override
		protected String doInBackground(Request... params)
		{
			// If the request has not returned within UPDATE_TIMEOUT, the timer's own thread runs
			// showErrorPage. That thread has no Looper, so one is prepared first.
			Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{

				public void run()
				{
					Looper.prepare();
					showErrorPage();
				}
			}, UPDATE_TIMEOUT);
			String responseTxt = requestProcessor.makeHttpRequest(params[0]);
			// Cancelling after a timely return stops the pending timeout, so the error page is
			// never shown.
			timer.cancel();
			return responseTxt;
		}

		@Override
		protected void onPostExecute(String responseTxt)
		{
			// Every field must be present and non-null, otherwise errorFound suppresses the
			// dialog. A response without latest_version leaves buildNum null and also shows
			// nothing.
			boolean errorFound = false;
			Log.v(TAG, "Update Response: "+responseTxt);
			try
			{
				JSONObject jObject = new JSONObject(responseTxt);
				if (jObject.has("latest_version") && !jObject.isNull("latest_version"))
				{
					jObject = jObject.getJSONObject("latest_version");
					if (jObject.has("build_num") && !jObject.isNull("build_num"))
					{
						buildNum = jObject.getString("build_num");
					}else{
						errorFound = true;
					}
					if (jObject.has("message") && !jObject.isNull("message"))
					{
						message = jObject.getString("message");
					}else{
						errorFound = true;
					}
					if (jObject.has("url") && !jObject.isNull("url"))
					{
						url = jObject.getString("url");
					}else{
						errorFound = true;
					}
					if (jObject.has("optional") && !jObject.isNull("optional"))
					{
						optional = jObject.getBoolean("optional");
					}else{
						errorFound = true;
					}
				}
			}
			catch (JSONException e)
			{
				errorFound = true;
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
			finally
			{
				// The loading dialog is dismissed whatever the parse result.
				if (myDialog.isShowing()) { myDialog.cancel(); }
				// No version info means there is nothing to compare against
				if (!errorFound && buildNum != null)
				{
					try
					{
						PackageInfo pinfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
						// For example, versionCode 12 with build_num " 13 " trims and parses to
						// 13.0, so the dialog shows. A build_num of "12" shows nothing.
						if (pinfo.versionCode < Double.parseDouble(buildNum.trim()))
						{
							updateDialog();
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * A cancelled check (no network or the timeout) never reaches onPostExecute, so the
		 * loading dialog is dismissed here.
		 */
		@Override
		protected void onCancelled()
		{
			if (myDialog != null && myDialog.isShowing()) { myDialog.cancel(); }
		}

		/**
		 * Cancels this task, opens ErrorScreen with error_type 13 and finishes the home screen.
		 */
		private void showErrorPage()
		{
			cancel(true);
			Intent noNet = new Intent(HomeScreen.this, ErrorScreen.class);
			noNet.putExtra("error_type", 13);
			startActivity(noNet);
			finish();
		}

		/**
		 * Non-cancelable. Update Now opens the store listing and finishes. The second button
		 * either just closes the dialog or, when the update is not optional, finishes the screen.
		 */
		private void updateDialog()
		{
			final AlertDialog alertDialog = new AlertDialog.Builder(HomeScreen.this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle("Update Available");
			alertDialog.setMessage(message);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update Now", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					// The server's url field is used as the package id in the market URI.
					marketIntent.setData(Uri.parse("market://details?id=" + url));
					startActivity(marketIntent);
					alertDialog.cancel();
					finish();
				}
			});
			if (optional)
			{
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Update Later", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog.cancel();
					}
				});
			}
			else{
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
			}
			alertDialog.show();
		}
	}

	/**
	 * Public with a View argument, the signature an XML onClick attribute needs. It opens a fixed
	 * video page in whatever app handles ACTION_VIEW.
	 */
	public void onClickTutorialButton(View v)
	{
		Intent rIntent = new Intent(Intent.ACTION_VIEW);
		rIntent.setData(Uri.parse("http://www.youtube.com/watch?v=SfmcvzPgj-Y"));
		startActivity(rIntent);
	}

	/**
	 * Async task in order to fetch list of trending items
	 */
	private class FetchTrendingImages extends AsyncTask<Void, Trending, Byte>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Trending... loaded)
		{
			// A rebuild in onResume may already have added a slide whose drawable had loaded.
			if (!galleryTrendingList.contains(loaded[0]))
			{
				galleryTrendingList.add(loaded[0]);
				addViewToGalleryScrollBar();
			}
		}

		@Override
		protected Byte doInBackground(Void... arg)
		{
			// Ensures the singletons exist before they are used on this worker thread.
			checkSingletonObjectsPresent();
			// Fills dataManager's trending list for the home page. Only a result of 1 proceeds to
			// the thumbnail downloads.
			byte result = requestProcessor.fetchTrendingList("home");

			if (result == ResultType.SUCCESS)
			{
				ArrayList<Trending> trendinList = dataManager.getTrendingHome();
				if ((trendinList != null) && (trendinList.size() > 0))
				{
					for (int i = 0; i < trendinList.size(); i++)
					{
						try
						{
							String urlString = trendinList.get(i).getThumbnailUrl();
							Log.d("SAM", "thumnail url: " + urlString) ;
							URL newurl = new URL(urlString);
							// Downloads and decodes each thumbnail. A failure on one item is
							// logged and skipped, and the other items still load.
							InputStream thumbnail = makeRequest(newurl.toString());
							Bitmap bitmap = BitmapFactory.decodeStream(thumbnail);
							// Closing gives the connection back to HttpManager's shared client.
							if (thumbnail != null) thumbnail.close();
							Drawable d = new BitmapDrawable(bitmap);
							trendinList.get(i).setDrawable(d);

							// The slide and its dot are added on the UI thread in onProgressUpdate.
							// The adapter is notified only in onPostExecute.
							publishProgress(trendinList.get(i));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}

			return result;
		}

		/**
		 * Returns the response entity's content stream. It returns null when no response or no
		 * entity came back. Errors are logged, not thrown.
		 */
		private InputStream makeRequest(String url)
		{
			HttpGet request = new HttpGet();
			HttpResponse response = null;
			InputStream instream = null;
			try
			{
				request.setURI(new URI(url));
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}

			try
			{
				response = HttpManager.execute(request);
				// Fails with an exception when no response came back
				response.getEntity();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				HttpEntity entity;
				if (response == null)
				{
					return null;
				}
				entity = response.getEntity();
				if (entity != null)
				{
					instream = entity.getContent();
				}
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return instream;
		}

		@Override
		protected void onPostExecute(Byte result)
		{
			super.onPostExecute(result);
			// One notify after all thumbnails load, so the fetched slides appear together, with
			// their dots.
			galleryImageAdapter.notifyDataSetChanged();
			manageGalleryScrollBar(imageGallery.getSelectedItemPosition());
		}
	}
}
