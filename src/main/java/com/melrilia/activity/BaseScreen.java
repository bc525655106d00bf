/*
 * Shared base activity for the app's screens. It keeps the request, database and data singletons
 * alive across lifecycle callbacks, and it starts other screens by building class names under the
 * com.melrilia.activity package. It also runs Facebook login and the like, follow, capture and
 * link click handlers that layouts wire to views. Click handlers read their data from the clicked
 * view's tag, which is a Bundle for like and follow and a String URL for external links. Facebook
 * authorization finishes in onActivityResult, which must reach the session for the login listeners
 * to fire. Empty hooks such as filterSearchResults and makeFetch*Request are meant to be
 * overridden by subclasses.
 */
package com.melrilia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.beldelia.android.analytics.TTLogger;
import com.beldelia.android.analytics.activity.TTActivity;
import com.melrilia.db.DbManager;
import com.melrilia.facebook.FacebookSessionStore;
import com.melrilia.facebook.LikeVideoRequest;
import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.model.People;
import com.melrilia.request.RequestProcessor;
import com.melrilia.request.ResultType;
import com.melrilia.utils.Constants;

import java.util.HashMap;

/**
 * All other activities in this app will inherit from this class. This class is
 * currently used for the following functionality for the activities that
 * subclass it (functions exist in this class only to be used by subclasses):
 * 
 * 1. managing singletons 2. moving to different screens 3. error handling for
 * OOM exceptions, no network availability, etc. 4. common code for like and
 * follow buttons
 * 
 * 
 */
public class BaseScreen extends TTActivity implements Constants {

	private static final String TAG = "BaseScreen";
	protected boolean showAnimation = false;
	/**
	 * Starts true and is changed only by onConfigurationChanged; onClickCaptureVideoBtn reads it
	 * to choose between recording and going home.
	 */
	protected boolean orientationPortrait   = true;
	protected MyWaitDialog myWaitDialog;
	/**
	 * Signals whether this activity is coming from Video details screen
	 */
	protected boolean isComingFromVideoId = false;
	protected Facebook facebookSession;
	protected String[] facebookPermissions;
	/**
	 * Request code passed to facebookSession.authorize; onActivityResult compares against it to
	 * route the login result back to the session.
	 */
	protected final int FACEBOOK_ACTIVITY_CODE = 983452;
	
	protected EditText edtSearchField;
	protected Button btnCamCorder;
	
	protected RequestProcessor requestProcessor;
	protected DbManager dbManager;
	protected DataManager dataManager;
	
	protected AlertDialog loginDialog;
	
	protected SharedPreferences pref;
	
	protected AlertDialog.Builder filterChoiceDialog;
	
	/**
	 * IDs of all image views that are clicked to open video play screen
	 */
	protected static final int IMAGE_IDS[] = { R.id.iv_thumb, R.id.iv_src };

	/**
	 * Request code for the CameraLandscape launch; onActivityResult here does not act on it,
	 * so handling its result is left to subclasses.
	 */
	private static final int CAPTURE_VIDEO_REQUEST_ID = 570;

	public Facebook getFacebookSession() {
		return facebookSession;
	}
	
	public MyWaitDialog getProgressDialog() {
		return myWaitDialog;
	}
	
	public RequestProcessor getRequestProcessor() {
		return requestProcessor;
	}
	
	public BaseScreen() {
		// No context is attached yet in the constructor, so only getInstance is used here;
		// checkSingletonObjectsPresent creates any missing instance later with the application
		// context.
		facebookSession = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebookPermissions = new String[] {"email", "publish_stream", "read_stream", ",offline_access","user_likes"};
		
		dataManager = DataManager.getInstance();
		dbManager = DbManager.getInstance();
	}
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestProcessor is still null on the first call, so this always creates it; it must run
		// before any handler or FollowSomeone uses the singletons.
		checkSingletonObjectsPresent();
		myWaitDialog = new MyWaitDialog(this);
	}
 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recreated on every resume so the processor stays bound to the application context even
		// if the process dropped the earlier instance.
		RequestProcessor.createInstance(getApplicationContext());
		requestProcessor = RequestProcessor.getInstance();
		checkSingletonObjectsPresent(); // singletons might have gone null
				
		// The token is copied into dataManager only when it holds none, so a token already set by
		// another activity's Facebook callback is not overwritten.
		if(FacebookSessionStore.restore(facebookSession, getApplicationContext())){				
			//for the fb callbacks diff activities for the same callback
			if(TextUtils.isEmpty(dataManager.getFBAccessToken())){
				dataManager.setFBAccessToken(facebookSession.getAccessToken());
			}
						
		}
	}
	
	/**
	 * This function chekcs whether this singletons are initialised or not.
	 * If not, then initialise them
	 */
	public void checkSingletonObjectsPresent() {
		// Each singleton is rebuilt only when its field is null; non-null fields are kept as they
		// are, even if the static instance changed.
		if(requestProcessor == null) {
			Logger.printMessage(TAG, "*** Request procesor is null ***", 11);
			RequestProcessor.createInstance(getApplicationContext());
			requestProcessor	= RequestProcessor.getInstance();
		}
		if(dbManager == null) {
			Logger.printMessage(TAG, "*** db manger is null ***", 11);
			DbManager.createInstance(getApplicationContext());
			dbManager = DbManager.getInstance();
		}
		if(dataManager == null) {
			dataManager = DataManager.getInstance();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	    // Orientations other than landscape or portrait leave the flag unchanged.
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	orientationPortrait = false;
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	orientationPortrait = true;
        } 
	}
	
	/**
	 * Callback so that subclasses can notify their adapter
	 * that the underlying data source has changed
	 */
	public void notifySearchListDataChanged() {
		
	}
	
	
	public void showFilterChoiceDialog() {
		// A new builder is made on each call; a tap calls filterSearchResults with the item's
		// index within R.array.filter_choices, starting at 0.
		filterChoiceDialog = new AlertDialog.Builder(this);
		filterChoiceDialog.setCancelable(true);
		
		filterChoiceDialog.setTitle(getResources().getString(R.string.filter_by));
		filterChoiceDialog.setItems(R.array.filter_choices, new DialogInterface.OnClickListener() {
						
			@Override
			public void onClick(DialogInterface dialog, int whichItem) {
				filterSearchResults(whichItem);
			}
		});
		filterChoiceDialog.show();
		
	}
	
	protected void filterSearchResults(int whichOption) {
		
	}
	
	/**
	 * Starts the activity whose name is passed in the newScreen param
	 * @param context	-	the context from which this call originated
	 * @param newScreen	-	the name of the activity which needs to be started
	 * @param bundle	-	extras to be passed to the new activity, may be null
	 * @param finishCurrentActivity	-	boolean flag to denote whether current activity should be 
	 * 								finished or not when new activity is started
	 * @param isSingleTop	-	boolean flag to denote whether the reorder-to-front flag should be set or not 
	 */
	public void moveToScreen(Activity context, String newScreen, Bundle bundle, boolean finishCurrentActivity, boolean isSingleTop){
		
		try {
			Intent intent 	= new Intent();
			// newScreen must begin with a dot: ".HomeScreen" gives the class
			// com.melrilia.activity.HomeScreen, while "HomeScreen" would give
			// com.melrilia.activityHomeScreen and startActivity would fail.
			intent.setClassName("com.melrilia.activity", "com.melrilia.activity"+newScreen);
			
			/**
			 * When HomeScreen is started, we want to clear out all those activities
			 * which are on top of it (so that once user starts HomeScren, he can'
			 * go to any other activity by pressing the Back button
			 */
			if(newScreen.equalsIgnoreCase(".HomeScreen")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else if(isSingleTop)
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if(bundle!=null){
			  intent.putExtras(bundle);
			}
			context.startActivity(intent);
			// The current activity is finished only after the new one has been started, so
			// finishing does not depend on the start's outcome except when it throws.
			if(finishCurrentActivity)
				context.finish();
		} catch (OutOfMemoryError out) {
			Logger.printMessage(TAG, "**** Out of Memory *****", 21);
			out.printStackTrace();
			System.gc();
			showMemoryError(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts the activity whose name is passed in the newScreen param
	 * @param context	-	the context from which this call originated
	 * @param newScreen	-	the name of the activity which needs to be started
	 * @param bundle	-	extras to be passed to the new activity, may be null
	 * @param finishCurrentActivity	-	not used by this variant
	 * @param flagValues	-	intent flags to be set when the new screen is not HomeScreen 
	 */
	public void moveToScreen(Activity context, String newScreen, Bundle bundle, boolean finishCurrentActivity, int[] flagValues){
		
		try {
			Intent intent 	= new Intent();
			intent.setClassName("com.melrilia.activity", "com.melrilia.activity"+newScreen);
			
			//When HomeScreen is started, we want to clear out all those activities
		    //which are on top of it (so that once user starts HomeScren, he can'
		    //go to any other activity by pressing the Back button
			
			if(newScreen.equalsIgnoreCase(".HomeScreen")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else if(flagValues!= null){
			 	for(int i=0 ; i<flagValues.length; i++)
				  intent.addFlags(flagValues[i]);
			}
		    if(bundle!=null){
		    	intent.putExtras(bundle);
		    }
			// This overload never finishes the calling activity, whatever finishCurrentActivity
			// says.
			context.startActivity(intent);
			
		} catch (OutOfMemoryError out) {
			Logger.printMessage(TAG, "**** Out of Memory *****", 21);
			out.printStackTrace();
			System.gc();
			showMemoryError(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the activity whose name is passed in the newScreen param
	 * @param context	-	the context from which this call originated
	 * @param newScreen	-	the name of the activity which needs to be started
	 * @param finishCurrentActivity	-	not used by this variant
	 * @param isSingleTop	-	boolean flag to denote whether the reorder-to-front flag should be set or not 
	 */
	public void moveToScreen(Activity context, String newScreen, boolean finishCurrentActivity, boolean isSingleTop){
		
		try {
			Intent intent 	= new Intent();
			
			// Same naming rule as the other overloads: the screen name needs its leading dot; this
			// variant sends no extras and does not finish the caller.
			intent.setClassName("com.melrilia.activity", "com.melrilia.activity"+newScreen);
			
			/**
			 * When HomeScreen is started, we want to clear out all those activities
			 * which are on top of it (so that once user starts HomeScren, he can'
			 * go to any other activity by pressing the Back button
			 */
			if(newScreen.equalsIgnoreCase(".HomeScreen")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else if(isSingleTop)
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			context.startActivity(intent);
					
		} catch (OutOfMemoryError out) {
			Logger.printMessage(TAG, "**** Out of Memory *****", 21);
			out.printStackTrace();
			System.gc();
			showMemoryError(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike moveToScreen, this has no OutOfMemoryError or exception handling, so a failed start
	 * reaches the caller.
	 */
	public void moveToHomeScreen(Activity activity) {
		
		Intent intent = new Intent();
		intent.setClassName("com.melrilia.activity", "com.melrilia.activity.HomeScreen");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * The dialog is built on the activity passed in, not on this, so it appears over whichever
	 * screen tried to navigate.
	 */
	private void showMemoryError(Activity activity) {
		AlertDialog.Builder alert	= new AlertDialog.Builder(activity);
		alert.setTitle(R.string.mem_error_dia_title);
		alert.setMessage(R.string.mem_error_dia_msg);
		alert.setNeutralButton(R.string.ok, null);
		alert.show();
	}
	
	public void onClickVideoId(View v){
		onClickCaptureVideoBtn(v);

	}
	
	public void onClickCaptureVideoBtn(View v) {
		boolean vidCamPreference=true;
		// Recording starts only in landscape when the activity is not locked to portrait; in every
		// other case, portrait included, the user is sent to HomeScreen with showAnimation set.
		if(!orientationPortrait && (BaseScreen.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ){
			
			pref = getSharedPreferences("MelriLiaPrefFile",
		 			MODE_PRIVATE);
			vidCamPreference=pref.getBoolean("pref_enable_camera", true);
			// The result comes back with CAPTURE_VIDEO_REQUEST_ID through onActivityResult.
			startActivityForResult(new Intent(
		    		getApplicationContext(), CameraLandscape.class), CAPTURE_VIDEO_REQUEST_ID);
		    return;
		}else{
			showAnimation = true;
			moveToScreen(this, ".HomeScreen", false, true);
			return;
		}
	}
	
	/**
	 * Called when user presses on To Video Surf header image
	 * @param v
	 */
	public void onClickTitleImage(View v) {
		// Because the target is .HomeScreen, moveToScreen sets FLAG_ACTIVITY_CLEAR_TOP and does
		// not read this flag array.
		moveToScreen(this, ".HomeScreen", null, true, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_SINGLE_TOP});
	}
	
	public void onClickExternalLink(View v) {
		// The view's tag must be the URL as a String; the click event is logged only after the
		// browser intent has been started.
		if(v.getTag() != null) {
			Intent intent	= new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse((String)v.getTag()));
			startActivity(intent);
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("btn_clicked", "external_link");
			values.put("url", (String)v.getTag());
			TTLogger.logEvent("click", values);
		}else {
			Toast.makeText(getApplicationContext(), "No link present", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**********************************************************************************************
	 * @Description :-Methods to check user credentials for performing various actions when user
	 * actually not logged in
	 * @param : -none
	 * @return : -boolean{true if user already logged in or else false}
	 *********************************************************************************************/
	
	
	public boolean isUserCredentialsPresent(){
		// Logged-in state is taken from whether the login_details table exists in the database,
		// not from the stored tokens.
		return dbManager.checkIfDataBasePresent("login_details");
	}
	
	public boolean isAuthokenPresent(){
		String token_persistent 	= (String) dataManager.getObject("token_persistent");
		String token_session 		= (String) dataManager.getObject("token_session");
		// Both the persistent and the session token must be non-null; one alone counts as not
		// present.
		if(token_persistent != null && token_session != null)
			return true;
		else
			return false;
	}
	
	protected void makeFetchRecommendationsRequest() {
		
	}
	
	protected void makeFetchProfileData() {
		
	}
	
	protected void makeFetchVideoDetailRequest() {
		
	}
	
	/**
	 * Dummy method to be implemented by sub-classes of BaseScreen
	 */
	protected void makeFetchEntityInfoRequest() {
	}
	
	protected boolean isNetworkAvailable() {
		boolean status = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(
				Context.CONNECTIVITY_SERVICE);
		 // Wi-Fi is checked first and mobile only if Wi-Fi is not connected; a null NetworkInfo
		 // for a type is treated as not connected.
		 if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
			 status = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		 if(!status) {
			 if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
				 status = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
		 }
		 
		 return status;
	}
	
	/**
	 * Saves FB session
	 */
	protected void authorizeFacebook() {
		// When a saved session restores, nothing else happens; otherwise the login dialog is
		// started and its result comes back through onActivityResult.
		boolean isSessionRestored = FacebookSessionStore.restore(facebookSession, getApplicationContext());
		Log.d(TAG, "facebook session restored: " + isSessionRestored);
		if(!isSessionRestored) {
			facebookSession.authorize(this, facebookPermissions, FACEBOOK_ACTIVITY_CODE, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					Log.d(TAG, "onFacebookError() called... =>" + e.getErrorType());
				}
				
				@Override
				public void onError(DialogError e) {
					Log.d(TAG, "onError() called...");
				}
				
				@Override
				public void onComplete(Bundle values) {
					String expires = values.getString("expires_in");
					Log.d(TAG, "onComplete() called... =>expires: " + expires);

					
					// The session is saved before the token is copied, so a later restore in
					// onResume or onClickLikeBtn finds it.
					FacebookSessionStore.save(facebookSession, getApplicationContext());
					dataManager.setFBAccessToken(facebookSession.getAccessToken());

				}
				
				@Override
				public void onCancel() {
					Log.d(TAG, "onCancel() called...");					
				}
			});
		}
	}
	
	/**
	 * Maps 1, 2 and 3 to the recommendations, profile and video detail hooks; any other value does
	 * nothing.
	 */
	private void executeAction(byte whichRequest) {
		if(whichRequest == 1) {
			makeFetchRecommendationsRequest();
		}else if(whichRequest == 2) {
			makeFetchProfileData();
		}else if(whichRequest == 3){
			makeFetchVideoDetailRequest();
		}
	}
	
	public void onClickLikeBtnSmall(View v){
		// The tag must be a non-null Bundle holding the video fields read by makeLikeRequest; the
		// size flag is added to the same Bundle and only logged later.
		Bundle bundle = (Bundle)v.getTag();
		bundle.putBoolean("likeBtnSize", false);
		v.setTag(bundle);
		onClickLikeBtn(v);
		
	}

	public void onClickLikeBtnBig(View v){
		Bundle bundle = (Bundle)v.getTag();
		bundle.putBoolean("likeBtnSize", true);
		v.setTag(bundle);
		onClickLikeBtn(v);
	
	}

	

	public void onClickLikeBtn(View v) {
		Log.d(TAG, "onClickLikeBtn() called...");
		// With a restored session the like is sent at once; otherwise it is sent from onComplete
		// only after login succeeds, and error or cancel drops the like.
		boolean isSessionRestored = FacebookSessionStore.restore(facebookSession, getApplicationContext());
		Log.d(TAG, "facebook session restored: " + isSessionRestored);
		if(isSessionRestored) {
			makeLikeRequest(v);
		}else {
			facebookSession.authorize(this, facebookPermissions, FACEBOOK_ACTIVITY_CODE, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					Log.d(TAG, "onFacebookError() called... =>" + e.getErrorType());
				}
				
				@Override
				public void onError(DialogError e) {
					Log.d(TAG, "onError() called...");
				}
				
				@Override
				public void onComplete(Bundle values) {
					String expires = values.getString("expires_in");
					Log.d(TAG, "onComplete() called... =>expires: " + expires);

					
					// Saving the session first lets the next like skip the login dialog.
					FacebookSessionStore.save(facebookSession, getApplicationContext());
					makeLikeRequest(v);
				}   
				
				@Override
				public void onCancel() {
					Log.d(TAG, "onCancel() called...");					
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == FACEBOOK_ACTIVITY_CODE) {
			// The session gets only results with the Facebook request code; without this call the
			// login listener's callbacks would not run.
			facebookSession.authorizeCallback(requestCode, resultCode, data);
		};
	}
	
	private void makeLikeRequest(View likeImageBtn) {		
		// Reads video_id, show_id, card_id, season and episode from the tag Bundle; any missing
		// key leaves that field null.
		Bundle bundle = (Bundle)likeImageBtn.getTag();		
		LikeVideoRequest.LikeVideoObject likeVideoObject = new LikeVideoRequest.LikeVideoObject();
		Button btnLike = (Button)likeImageBtn;
		likeVideoObject.videoId		=	bundle.getString("video_id");
		likeVideoObject.showId		=	bundle.getString("show_id");
		likeVideoObject.cardId		=	bundle.getString("card_id");
		likeVideoObject.season		=	bundle.getString("season");
		likeVideoObject.episode		=	bundle.getString("episode");
		
		String buttonText		=	btnLike.getText().toString();
		
		// The like state comes from the button label's length: an empty label or one of up to 3
		// characters gives false, 4 or more gives true.
		likeVideoObject.isLiked		= !TextUtils.isEmpty(buttonText)&&buttonText.length()>3;
		Logger.printMessage(TAG, "BUTTONN ID:"+bundle.getBoolean("likeBtnSize") , 11);
		new LikeVideoRequest(this, facebookSession.getAccessToken(),likeVideoObject, likeVideoObject.isLiked, btnLike).execute();
		
	}
	
	public void onClickWhoToFollowBtn(View v) {
		FlurryAgent.onEvent("User clicked who to follow");
		Intent intent = new Intent(getApplicationContext(), RecomendedFriendsScreen.class);
		startActivity(intent);
	}
	
	public void onClickFollowBtn(View v) {
		final Bundle tagBundle = (Bundle)v.getTag();
		// A view without a Bundle tag is ignored. The method is always copied, while the Facebook
		// token and user_id are added only when non-null.
		if(tagBundle != null) {
			Bundle paramsBundle = new Bundle();
			paramsBundle.putString("method", tagBundle.getString("method"));
			if(dataManager.getFBAccessToken()!=null){
				paramsBundle.putString("fb_access_token", dataManager.getFBAccessToken());
			}
			if(tagBundle.getString("user_id")!=null){
				paramsBundle.putString("user_id", tagBundle.getString("user_id"));
			}
			
			FollowSomeone thread = new FollowSomeone((Button)v);
			thread.execute(paramsBundle);
		}
	}
	
	
	/**
	 * Sends a follow or unfollow request off the main thread, then flips the button label and tag
	 * so the next tap performs the opposite action.
	 */
	public class FollowSomeone extends AsyncTask<Bundle, Void, Byte> {
		private final Button btnFollow;
		private Bundle newBundle;
		
		public FollowSomeone(Button v) {
			btnFollow = v;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so requestProcessor is recreated if
			// it went null.
			checkSingletonObjectsPresent();
			super.onPreExecute();
		}
		@Override
		protected Byte doInBackground(Bundle... bundle) {
			byte result = requestProcessor.followSomeone(bundle[0]);
			// A result of 1 is treated as success. Example: a tag with method "follow" gives a new
			// Bundle with "unfollow" and the same user_id.
			if(result == ResultType.SUCCESS) {
				newBundle = new Bundle();
				if(bundle[0].getString("method") != null) {
					if(bundle[0].getString("method").equalsIgnoreCase("follow")) 
						newBundle.putString("method", "unfollow");
					else
						newBundle.putString("method", "follow");
				}
				newBundle.putString("user_id", bundle[0].getString("user_id"));
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Byte result) {
			// Any result other than 1 leaves the label and tag unchanged, so the user can retry
			// the same action.
			if(result.byteValue() == ResultType.SUCCESS) {
				// The label shows the next action: after a successful "follow" request, newBundle
				// holds "unfollow" and the button reads "Unfollow".
				if(newBundle.getString("method").equalsIgnoreCase("follow")) 
					btnFollow.setText("Follow");
				else
					btnFollow.setText("Unfollow");
				// Replacing the tag means the next onClickFollowBtn sends the opposite method.
				btnFollow.setTag(newBundle);
				// Who-to-follow rows take their label from the person's state when they rebind.
				for (People person : dataManager.getRecommendedFriends().getPeopleList())
					if (String.valueOf(person.getId()).equals(newBundle.getString("user_id")))
						person.setLiked(newBundle.getString("method").equalsIgnoreCase("unfollow"));
				logEvent(newBundle);
			}
			super.onPostExecute(result);
		}

		private void logEvent(Bundle b) {
			String followingUserId 		= b.getString("user_id");
			// trim guards against surrounding spaces before the case-insensitive comparison below.
			String method				= b.getString("method").trim();
			String myUserId			    = dataManager.getMyUserid();
			
			// the bundle holds the next action, so the performed one is the opposite
			if(method.equalsIgnoreCase("Follow")) 
				method = "Unfollow";
			else 
				method = "Follow";
			
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("btn_clicked", method);
			if(!TextUtils.isEmpty(myUserId))
				values.put("userId", myUserId);
			if(!TextUtils.isEmpty(followingUserId))
				values.put("followingUserId", followingUserId);
				
			// Flurry receives the performed action in the event name, and TTLogger receives it as
			// the btn_clicked value together with the two user ids when they are non-empty.
			FlurryAgent.onEvent("User clicked on " + method);
			TTLogger.logEvent("click", values);
			
		}
	}
	
	/**
	 * Called when like button is pressed; to be implemented by sub-classes
	 * @param detailsBundle containing details of views
	 */
	public void likeSomething(Bundle detailsBundle) {
		
	}
	
	/**
	 * Class for the progressbar time
	 * 
	 * 
	 */
	public class MyWaitDialog extends ProgressDialog {

		public MyWaitDialog(Context context, int theme) {
			super(context, theme);
			init(context);
		}

		public MyWaitDialog(Context context) {
			super(context);
			init(context);
		}

		/**
		 * Shared by both constructors: sets the please-wait message and lets the user dismiss the
		 * dialog with Back.
		 */
		protected void init(Context context) {
			this.setMessage(context.getString(R.string.please_wait));
			this.setCancelable(true);
		}

		/**
		 * Only shows the dialog; it does not start a thread despite the name.
		 */
		public void run() {
			show();
		}

		@Override
		public void hide() {
			// hide is routed to cancel, so hiding dismisses the dialog and fires any cancel
			// listener instead of just making it invisible.
			cancel();
		}
	}
}
