/*
 * Turns each app action into a server call and reports the outcome as a ResultType byte. Nearly
 * every public method builds a Request with its own generator, from a Bundle, a string, a page
 * number or nothing, and passes it to makeHttpRequestAndProcessData. That method runs the request
 * through HttpClientHandler and gives the raw reply and the request's action to ResponseHandler
 * for parsing. The class is a lazily created singleton that holds the application context and the
 * shared DataManager, so createInstance needs a real context before other calls. uploadVideo works
 * differently: it posts a local video file as multipart form data over HttpURLConnection, then
 * chains into fetchVideoDetail using the id that parsing left in DataManager.
 */
package com.melrilia.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melrilia.activity.Settings;
import com.melrilia.db.DbManager;
import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.request.generator.AddFollowRequestGenerator;
import com.melrilia.request.generator.AuthenticateRequestGenerator;
import com.melrilia.request.generator.CommentsRequestGenerator;
import com.melrilia.request.generator.EntityInformationRequestGenerator;
import com.melrilia.request.generator.FeaturedTermsRequestGenerator;
import com.melrilia.request.generator.FollowUnfollowRequestGenerator;
import com.melrilia.request.generator.FollowedRequestGenerator;
import com.melrilia.request.generator.FreebaseRequestGenerator;
import com.melrilia.request.generator.HistoryRequestGenerator;
import com.melrilia.request.generator.LikeRequestGenerator;
import com.melrilia.request.generator.NewsRequestGenerator;
import com.melrilia.request.generator.ProfileRequestGenerator;
import com.melrilia.request.generator.QueueRequestGenerator;
import com.melrilia.request.generator.RecommendationsRequestGenerator;
import com.melrilia.request.generator.RecommendedFriendsRequestGenerator;
import com.melrilia.request.generator.RelatedVideoRequestGenerator;
import com.melrilia.request.generator.SearchVideoRequestGenerator;
import com.melrilia.request.generator.ShareVideoRequestGenerator;
import com.melrilia.request.generator.SuggestionsRequestGenerator;
import com.melrilia.request.generator.TrendingRequestGenerator;
import com.melrilia.request.generator.TweetRequestGenerator;
import com.melrilia.request.generator.UnfollowRequestGenerator;
import com.melrilia.request.generator.VideoAdRequestGenerator;
import com.melrilia.request.generator.VideoDetailRequestGenerator;
import com.melrilia.request.parser.ParserController;
import com.melrilia.utils.Constants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class RequestProcessor implements Constants {

	private static final String TAG = RequestProcessor.class.getSimpleName();

	private static final String MESSAGE = " message: ";

	/**
	 * Lock object used only around singleton construction in createInstance.
	 */
	private static final Object mutex = new Object();

	private static RequestProcessor instance = null;

	/**
	 * Static, and set only by the constructor, so it stays null until the first instance is built.
	 */
	private static Context appContext = null;

	/**
	 * Shared model: the fetchVideoDetail overloads set its from-video-id flag, and uploadVideo
	 * reads the parsed video id back from it.
	 */
	private final DataManager dataManager;

	private boolean requestCanceled = false;

	private static final String HTTP_REQUEST_NAME = "name";
	private static final String HTTP_REQUEST_ATTACHMENT_TYPE = "attachment";
	private static final String DELIM_DOUBLE_SLASH = "//";
	private static final String DELIM_AT = "@";
	private static final String DELIM_COLON = ":";
	private static final String DELIM_COMMA = ",";
	private static final String DELIM_DOUBLE_QOUTE = "\"";

	/**
	 * Constructor declared private to implement the Singleton pattern.
	 */
	private RequestProcessor(Context context) {
		dataManager = DataManager.getInstance();
		// Keeps the application context rather than the caller's context, so the static field does
		// not hold on to an activity passed in.
		RequestProcessor.appContext = context.getApplicationContext();
	}

	/**
	 * Public static method that allows the singleton instantiation.
	 * 
	 * @param context
	 *            - Activity context, maybe the application context
	 */
	public static void createInstance(Context context) {
		// The outer check skips the lock once the instance exists; the inner check, made while
		// holding mutex, stops two racing callers from both constructing one.
		if (instance == null) {
			synchronized (mutex) {
				if (instance == null) {
					Logger.printMessage(TAG, "creating new instance",
							11);
					instance = new RequestProcessor(context);
				}
			}
		}
	}

	/**
	 * Since context can be null in getInstance, creation of instance must
	 * precede its usage.
	 * 
	 * @return the singleton instance.
	 */
	public static RequestProcessor getInstance() {
		if (instance == null) {
			// The fallback passes the static appContext, which the constructor sets, so it gives a
			// usable instance only after an earlier createInstance call with a real context.
			createInstance(appContext);
		}
		return instance;
	}

	public byte searchVideo(Bundle bundle) {
		// generates the search request object
		SearchVideoRequestGenerator gen = new SearchVideoRequestGenerator();
		Request request = gen.generateRequest(bundle);

		return makeHttpRequestAndProcessData(request);
	}

	public byte fetchFeatured() {
		FeaturedTermsRequestGenerator gen = new FeaturedTermsRequestGenerator();
		Request request = gen.generateRequest();

		return makeHttpRequestAndProcessData(request);
	}

	public byte fetchSuggestions(String typed) {
		SuggestionsRequestGenerator gen = new SuggestionsRequestGenerator();
		Request request = gen.generateRequest(typed);

		return makeHttpRequestAndProcessData(request);
	}

	/**
	 * Returns the boxed form of the same ResultType byte; the Byte-returning methods below behave
	 * the same way.
	 */
	public Byte fetchTrendingList(String term) {
		TrendingRequestGenerator gen = new TrendingRequestGenerator();
		Request request = gen.generateRequest(term);

		return makeHttpRequestAndProcessData(request);
	}

	public byte getTweets(Bundle bundle) {
		TweetRequestGenerator gen = new TweetRequestGenerator();
		Request request = gen.generateRequest(bundle);

		return makeHttpRequestAndProcessData(request);
	}

	public byte getNews(String term) {
		NewsRequestGenerator gen = new NewsRequestGenerator();
		Request request = gen.generateRequest(term);

		return makeHttpRequestAndProcessData(request);
	}

	public byte authenticateUser() {
		AuthenticateRequestGenerator gen = new AuthenticateRequestGenerator();
		Request request = gen.generateRequest();

		byte result = makeHttpRequestAndProcessData(request);

		// Login details are written only on SUCCESS; a failed or cancelled authentication leaves
		// the database unchanged.
		if (result == ResultType.SUCCESS)
			DbManager.getInstance().insertLoginDetails();

		return result;
	}
	
	/**
	 * Same generator as authenticateUser but built from an email, and no login record is stored
	 * afterwards.
	 */
	public byte fbVSAuthentication(String email) {
		AuthenticateRequestGenerator gen = new AuthenticateRequestGenerator();
		Request request = gen.generateRequest(email);

		return makeHttpRequestAndProcessData(request);
	}

	public byte manageHistory(Bundle historyData) {
		HistoryRequestGenerator gen = new HistoryRequestGenerator();
		Request request = gen.generateRequest(historyData);

		return makeHttpRequestAndProcessData(request);
	}

	public Byte getRecommendations(int page) {
		RecommendationsRequestGenerator gen = new RecommendationsRequestGenerator();
		Request request = gen.generateRequest(page);

		return makeHttpRequestAndProcessData(request);
	}

	public byte manageQueue(Bundle queueData) {
		QueueRequestGenerator gen = new QueueRequestGenerator();
		Request request = gen.generateRequest(queueData);

		return makeHttpRequestAndProcessData(request);
	}

	/**
	 * This overload asks the queue generator for a page number instead of a Bundle describing a
	 * change.
	 */
	public byte manageQueue(int page) {
		QueueRequestGenerator gen = new QueueRequestGenerator();
		Request request = gen.generateRequest(page);

		return makeHttpRequestAndProcessData(request);
	}

	public byte uploadAndSearchVideo() {
		// Delegates entirely to uploadVideo, which already chains the search step by fetching the
		// detail of the returned video id.
		return uploadVideo();
	}

	public byte uploadVideo() {

		// Starts as FAIL, so any exception inside the try block, such as a missing file or an
		// unreachable URL, makes the method return FAIL.
		byte outcome = ResultType.FAIL;

		try {

			// Upload URL comes from the default shared preferences, falling back to
			// Settings.DF_UPLOAD_URL when the preference is absent.
			String finalURL = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getString(Settings.PREF_UPLOAD_URL, Settings.DF_UPLOAD_URL);

			URL myUrl = new URL(finalURL);
			Logger.printMessage(TAG, "final url " + finalURL,
					11);
			HttpURLConnection uploadConnection = (HttpURLConnection) myUrl
					.openConnection();

			// Fixed path under external storage; if the file is absent, FileInputStream throws and
			// the catch returns FAIL.
			String videoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/data/movie.3gp";

			Log.i("ls", "Video file to use: " + videoPath);

			File f = new File(videoPath);

			FileInputStream fileInputStream = new FileInputStream(f);

			uploadConnection.setDoInput(true);
			// Allow Outputs
			uploadConnection.setDoOutput(true);
			// Don't use a cached copy.
			uploadConnection.setUseCaches(false);

			uploadConnection.setRequestMethod("POST");

			// The boundary named in this header must match the boundary variable used in
			// post_data_1 and post_data_2, or the server cannot split the parts.
			uploadConnection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=TESTING");
			uploadConnection.setRequestProperty("Accept", "*/*");
			uploadConnection.setRequestProperty("Expect", "100-continue");
			uploadConnection.setRequestProperty("Authorization",
					"Basic YOUR_BASIC_AUTH_TOKEN");

			String file_param_name = "clip";
			String file_name = "movie.3gp";
			String content_type = "application/octet-stream";
			String boundary = "TESTING";
			// Opening part header, which reads --TESTING, then Content-Disposition with name
			// "clip" and filename "movie.3gp", then Content-Type application/octet-stream, each
			// ended by CRLF, with a blank line before the file bytes.
			String post_data_1 = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\""
					+ file_param_name + "\"; filename=\"" + file_name
					+ "\"\r\n" + "Content-Type: " + content_type + "\r\n\r\n";

			// Closing delimiter; the trailing "--" after the boundary marks the end of the
			// multipart body.
			String post_data_2 = "\r\n--" + boundary + "--\r\n";

			DataOutputStream ds = new DataOutputStream(
					uploadConnection.getOutputStream());

			// Write out the bytes of the content string to the stream.
			ds.writeBytes(post_data_1);

			// Read file
			int maxBufferSize = 2 * 1024;

			// Each chunk is the smaller of available() and 2048 bytes; for a 5000-byte file this
			// reads 2048, 2048 and 904, then available() gives 0, a zero-length read returns 0 and
			// the loop stops.
			int bytesAvailable = fileInputStream.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			// The buffer is sized once from the first chunk; for an empty file it has length 0,
			// the first read returns 0 and only the two boundary strings are sent.
			byte[] buffer = new byte[bufferSize];
			// Read the file
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			int counter = 0;

			while (bytesRead > 0) {
				counter++;
				ds.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			}

			// The closing boundary must come after all the file bytes; the flush then pushes the
			// whole body out before the response is read.
			ds.writeBytes(post_data_2);
			fileInputStream.close();
			// Finish flushing bytes out over the wire
			ds.flush();

			// For HTTP error statuses getInputStream throws an IOException, which the catch turns
			// into a FAIL result.
			InputStream is = uploadConnection.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			String s = b.toString();
			Log.d(TAG, "RESPONSE:" + s);
			
			// The "video_id_search" action picks the parser, whose result is then read from
			// DataManager under "video_id_search_result"; the true flag marks the detail fetch as
			// coming from a video id.
			ParserController parser = new ParserController("video_id_search");
			outcome = parser.parseResonseFromString(s);
			if(outcome == ResultType.SUCCESS){
				outcome = fetchVideoDetail((String)dataManager.getObject("video_id_search_result"), true);	
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return outcome;

	}

	public Byte fetchVideoDetail(Bundle video) {
		// Each fetchVideoDetail overload sets the DataManager from-video-id flag before sending:
		// false here, true for the no-argument form, and the caller's value for the id form.
		dataManager.setisFromVideoId(false);
		VideoDetailRequestGenerator requestGenerator = new VideoDetailRequestGenerator();

		Request request = requestGenerator.generateRequest(video);
		return makeHttpRequestAndProcessData(request);
	}

	public Byte fetchVideoDetail() {
		Log.e("myfeed", "fetchVideoDetail()");
		dataManager.setisFromVideoId(true);
		VideoDetailRequestGenerator requestGenerator = new VideoDetailRequestGenerator();

		Request request = requestGenerator.generateRequest();
		return makeHttpRequestAndProcessData(request);

	}

	public Byte fetchVideoAd(Bundle adInfo) {
		VideoAdRequestGenerator requestGenerator = new VideoAdRequestGenerator();

		Request request = requestGenerator.generateRequest(adInfo);
		return makeHttpRequestAndProcessData(request);

	}

	public Byte fetchVideoDetail(String videoId, boolean isFromNotification) {
		dataManager.setisFromVideoId(isFromNotification);
		VideoDetailRequestGenerator requestGenerator = new VideoDetailRequestGenerator();
		Request request = requestGenerator.generateRequest(videoId);
		return makeHttpRequestAndProcessData(request);

	}

	public Byte processComments(Bundle bundle) {
		CommentsRequestGenerator requestGenerator = new CommentsRequestGenerator();
		Request request = requestGenerator.generateRequest(bundle);
		return makeHttpRequestAndProcessData(request);

	}

	public Byte shareVideoOnFb(Bundle bundle) {
		ShareVideoRequestGenerator requestGenerator = new ShareVideoRequestGenerator();
		Request request = requestGenerator.generateRequest(bundle);
		return makeHttpRequestAndProcessData(request);

	}

	public Byte fetchRelatedVideos(String videoId) {
		RelatedVideoRequestGenerator requestGenerator = new RelatedVideoRequestGenerator();
		Request request = requestGenerator.generateRequest(videoId);
		return makeHttpRequestAndProcessData(request);
	}

	public Byte loadProfileData(Bundle profileData) {
		ProfileRequestGenerator requestGenerator = new ProfileRequestGenerator();
		Request request = requestGenerator.generateRequest(profileData);
		return makeHttpRequestAndProcessData(request);

	}

	public byte likeRequest(Bundle likeData) {
		LikeRequestGenerator requestGenerator = new LikeRequestGenerator();
		Request request = requestGenerator.generateRequest(likeData);
		return makeHttpRequestAndProcessData(request);
	}

	public Byte fetchRecomendedFriendsList(Bundle bundle) {

		RecommendedFriendsRequestGenerator requestGenerator = new RecommendedFriendsRequestGenerator();

		Request request = requestGenerator.generateRequest(bundle);
		return makeHttpRequestAndProcessData(request);
	}

	public byte followSomeone(Bundle bundle) {

		FollowUnfollowRequestGenerator requestGenerator = new FollowUnfollowRequestGenerator();
		Request request = requestGenerator.generateRequest(bundle);
		return makeHttpRequestAndProcessData(request);
	}

	public Byte fetchFreebaseData(String term) {

		FreebaseRequestGenerator requestGenerator = new FreebaseRequestGenerator();
		Request request = requestGenerator.generateRequest(term);
		return makeHttpRequestAndProcessData(request);
	}

	public byte getFollows() {
		FollowedRequestGenerator gen = new FollowedRequestGenerator();
		Request request = gen.generateRequest();

		return makeHttpRequestAndProcessData(request);
	}

	public byte unfollow(String topic) {
		UnfollowRequestGenerator gen = new UnfollowRequestGenerator();
		Request request = gen.generateRequest(topic);

		return makeHttpRequestAndProcessData(request);
	}

	/**
	 * Same generator as getFollows, given a method string to request further results.
	 */
	public byte getFollowsMoreResults(String method) {
		FollowedRequestGenerator gen = new FollowedRequestGenerator();
		Request request = gen.generateRequest(method);

		return makeHttpRequestAndProcessData(request);
	}

	public byte addFollows(String term) {
		AddFollowRequestGenerator gen = new AddFollowRequestGenerator();
		Request request = gen.generateRequest(term);

		return makeHttpRequestAndProcessData(request);
	}
	
	public byte followApiCheckAndUnfollow(String method, String appearanceId) {
		FollowUnfollowRequestGenerator gen = new FollowUnfollowRequestGenerator();
		// Builds the Bundle that followSomeone expects from its caller, with the keys "method" and
		// "current_appearance_id".
		Bundle bundle = new Bundle();
		bundle.putString("method", method);
		bundle.putString("current_appearance_id", appearanceId);

		Request request = gen.generateRequest(bundle);

		return makeHttpRequestAndProcessData(request);
	}

	public byte getEntityInformation(String entityId) {
		EntityInformationRequestGenerator gen = new EntityInformationRequestGenerator();
		Request request = gen.generateRequest(entityId);

		return makeHttpRequestAndProcessData(request);
	}

	/**
	 * Shared pipeline for the action methods: it initialises the handler, executes the request,
	 * then parses the reply for the request's action. Exceptions thrown while parsing are printed
	 * and give FAIL, but exceptions from HttpClientHandler are not caught here.
	 */
	private byte makeHttpRequestAndProcessData(Request request) {

		Log.v(TAG, request.getUrl());
		byte result = ResultType.FAIL;

		HttpClientHandler httpClientHandler = new HttpClientHandler(request);
		httpClientHandler.initHandler();

		String response = httpClientHandler.executeRequest();

		ResponseHandler responseHandler = new ResponseHandler();
		try {
			// The request's action tells ResponseHandler which parser to build, so each
			// generator's action must match a parser the ParserController accepts.
			result = responseHandler.responseHandler(response,
					request.getAction());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Same network steps as makeHttpRequestAndProcessData, but it returns the raw reply text
	 * without parsing it or storing anything in DataManager.
	 */
	public String makeHttpRequest(Request request) {
		Log.v(TAG, request.getUrl());
		HttpClientHandler httpClientHandler = new HttpClientHandler(request);
		httpClientHandler.initHandler();
		return httpClientHandler.executeRequest();
	}

	@SuppressWarnings("unused")
	private void addRequiredHttpHeaders(
			HttpConnectionHandler httpConnectionHandler,
			Hashtable<String, Object> params) throws Exception {

		Hashtable<String, Object> headers = params;
		if (headers == null)
			headers = new Hashtable<String, Object>();

		// Get the master data model, put the user-agent header and add the
		// other request headers if there are some.
		headers.put("User-Agent", dataManager.getUserAgent());

		if (headers != null) {
			Enumeration<String> theHeaders = headers.keys();
			while (theHeaders.hasMoreElements()) {
				final String key = theHeaders.nextElement();
				final Object value = headers.get(key);
				String valueStr;
				if (value instanceof Long) {
					valueStr = String.valueOf(((Long) value).longValue());
				} else if (value instanceof Integer) {
					valueStr = String.valueOf(((Integer) value).intValue());
				} else {
					valueStr = String.valueOf(value);
				}
				httpConnectionHandler.setHeader(key, valueStr);
				Logger.printMessage(TAG, "header : " + key + "/" + valueStr,
						11);
			}
		}
	}

	/**
	 * Accessor for the app context.
	 * 
	 * @return Android application context
	 */
	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Accessor for the DataModel.
	 * 
	 * @return The data model instance.
	 */
	public DataManager getDataModel() {
		return dataManager;
	}
}
