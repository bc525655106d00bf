/*
 * Shows one entity (a person or a show) fetched by id: title, description, thumbnail, related
 * people, web links, likes or watches by users, and lists of episode and related videos. onCreate
 * checks the intent extras, binds the views and starts an EntityInfoRequest behind a progress
 * dialog. When the entity arrives, populateData fills each section and hides the empty ones. Row
 * thumbnails come from shared ImageCache instances: each row's ImageView is remembered with its
 * URL in its tag, and the cache observers set the bitmaps once downloads finish. The large header
 * thumbnail is loaded and sized on its own by FetchImageTask.
 */
package com.melrilia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.beldelia.android.analytics.TTAnnotation;
import com.beldelia.android.analytics.TTLogger;
import com.melrilia.appearances.AppearancesAdapter;
import com.melrilia.appearances.ImageCache;
import com.melrilia.appearances.ImageCacheContainer;
import com.melrilia.appearances.UserAdapter;
import com.melrilia.id.IOUtilities;
import com.melrilia.request.Entity;
import com.melrilia.request.EntityInfoRequest;
import com.melrilia.request.FlushedInputStream;
import com.melrilia.id.HttpManager;
import com.melrilia.view.HorizontalListView;
import com.melrilia.view.NavBar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Screen for one entity; every section is filled only after the entity request has finished, so
 * the click handlers that read entity assume it is already set.
 */
@TTAnnotation.AnalyticPage(pageName = "ShowScreen")
public class Appearance extends BaseScreen {

	private final String TAG = getClass().getSimpleName();
	
	Context context;
	Entity entity;
	
	TextView titleTv;
	ViewFlipper thumbnailFlipper;
	ProgressBar thumbnailPlaceholderPb;
	ImageView thumbnailIv;
	/**
	 * Holds the decoded header thumbnail softly, so the screen itself does not keep the bitmap
	 * from being reclaimed; the ImageView gets its own reference when it is set.
	 */
	SoftReference<Bitmap> thumbnailBitmapRef;
	ImageButton detailBtn;
	TextView descriptionTv;
	TextView appearancesHeaderTv;	// RELATED CELEBR.. etc
	HorizontalListView appearancesListView;
	TextView usersHeaderTv;			// LIKES header or WATCHES header
	HorizontalListView usersListView;		
	Button fbLikeBtn;
	Button episodesBtn;			// FULL EPISODES btn
	Button relatedVideosBtn;	// RELATED VIDEOS btn
	ViewSwitcher tabSwitcher;
	LinearLayout episodesListLayout;
	LinearLayout relatedVideosListLayout;
	/**
	 * Every related-video and episode thumbnail view added by populateData, so the cache observers
	 * can revisit them after each download completes.
	 */
	ArrayList<ImageView> relatedVideoIvs = new ArrayList<ImageView>();
	ArrayList<ImageView> episodesIvs = new ArrayList<ImageView>();
	
	/**
	 * These caches are static instances from ImageCacheContainer, so they and their downloads are
	 * shared with other screens that use the same container.
	 */
	ImageCache appearanceImageCache;
	AppearancesAdapter appearancesAdapter;
	ImageCache userImageCache;
	UserAdapter userAdapter;
	ImageCache relatedVideosImageCache;
	ImageCache episodesImageCache;
	
	/**
	 * Makes the related-people strip redraw so its adapter can pick up newly cached images; does
	 * nothing until populateData has created the adapter.
	 */
	ImageCache.ImageCacheObserver appearanceImageCacheObserver = new ImageCache.ImageCacheObserver() {
		
		public void onImageDownloadComplete() {
			if(appearancesAdapter != null) {
				appearancesAdapter.notifyDataSetChanged();
			}
		}
	};
	
	ImageCache.ImageCacheObserver userImageCacheObserver = new ImageCache.ImageCacheObserver() {
		
		public void onImageDownloadComplete() {
			if(userAdapter != null) {
				userAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Each time any download finishes, every tracked row thumbnail is checked again: a view whose
	 * tag URL is now cached gets its bitmap, and one still missing asks for the download again.
	 */
	ImageCache.ImageCacheObserver relatedVideosImageCacheObserver = new ImageCache.ImageCacheObserver() {
		
		public void onImageDownloadComplete() {
			Log.d(TAG, "callback called..");
			for(ImageView imageView : relatedVideoIvs) {
				Log.d(TAG, "asdf: " + (imageView.getDrawable() == null));
				String url = (String) imageView.getTag();
				// Rows whose video had no thumbnail never got a tag, so they are skipped here.
				if(url != null) {
					Bitmap bitmap = relatedVideosImageCache.get(url);
					if(bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						relatedVideosImageCache.download(url);
					}
				}
			}
		}
	};
	
	/**
	 * Same refresh as the related-video observer, but over the episode rows and the episodes
	 * cache.
	 */
	ImageCache.ImageCacheObserver episodesImageCacheObserver = new ImageCache.ImageCacheObserver() {
		
		public void onImageDownloadComplete() {
			Log.d(TAG, "callback called..");
			for(ImageView imageView : episodesIvs) {
				String url = (String) imageView.getTag();
				if(url != null) {
					Bitmap bitmap = episodesImageCache.get(url);
					if(bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						episodesImageCache.download(url);
					}
				}
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Both the "type" and "entity_id" extras must be non-empty; otherwise the activity
		// finishes at once and no views are bound and no request is made.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appearance_screen);
		this.context = this;
		
		appearanceImageCache = ImageCacheContainer.appearancesImageCache;
		userImageCache = ImageCacheContainer.likedUserImageCache;
		relatedVideosImageCache = ImageCacheContainer.relatedVideosImageCache;
		episodesImageCache = ImageCacheContainer.episodesImageCache;
		
		String type = getIntent().getStringExtra("type");
		String entityId = getIntent().getExtras().getString("entity_id");
		
		Log.d(TAG, "type: " + type + "; entity_id: " + entityId);
		
		if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(entityId)) {
			titleTv = (TextView) findViewById(R.id.tv_title);
			thumbnailFlipper = (ViewFlipper) findViewById(R.id.vf_thumbnail);
			thumbnailPlaceholderPb = (ProgressBar) findViewById(R.id.pb_thumbnail);
			thumbnailIv = (ImageView) findViewById(R.id.iv_thumbnail);
			fbLikeBtn = (Button) findViewById(R.id.btn_fb_like);
			descriptionTv = (TextView) findViewById(R.id.tv_description);
			detailBtn = (ImageButton) findViewById(R.id.ib_detail);
			appearancesHeaderTv = (TextView) findViewById(R.id.tv_appearance_header);
			appearancesListView = (HorizontalListView) findViewById(R.id.lv_appearances);
			usersHeaderTv = (TextView) findViewById(R.id.tv_users_header);
			usersListView = (HorizontalListView) findViewById(R.id.lv_users);
			episodesBtn = (Button) findViewById(R.id.btn_episodes);
			relatedVideosBtn = (Button) findViewById(R.id.btn_related_videos);
			tabSwitcher = (ViewSwitcher) findViewById(R.id.tab_switcher);
			episodesListLayout = (LinearLayout) findViewById(R.id.ll_episodes);
			relatedVideosListLayout = (LinearLayout) findViewById(R.id.ll_related_videos);
			
			detailBtn.setOnClickListener(onClickListener);
			
			// Advances the switcher one child before any data arrives; the tab click handlers
			// below step forward from whichever child is showing.
			tabSwitcher.showNext();
			
			// The dialog stays up until the request calls back either way; both callbacks dismiss
			// it first.
			final ProgressDialog loadingDialog = ProgressDialog.show(context, "", "Please wait..."); 
			
			EntityInfoRequest entityInfoRequest = new EntityInfoRequest(entityId);
			entityInfoRequest.execute(new EntityInfoRequest.RequestListener() {
				
				// On failure the error screen opens with error type 13 and this screen closes, so
				// the user never sees an empty entity page.
				public void onError() {
					Log.d(TAG, "onError()");
					loadingDialog.dismiss();
					
					Intent intent = new Intent(context, ErrorScreen.class);
					intent.putExtra("error_type", 13);
					startActivity(intent);
					Appearance.this.finish();
				}
				
				// entity is assigned here and nowhere else, and populateData reads it, so this
				// must come before the call.
				public void onComplete(Entity mEntity) {
					Log.d(TAG, "onComplete(): " + mEntity.toString());
					loadingDialog.dismiss();
					entity = mEntity;
					
					populateData();
				}
			});
			
			NavBar navigationBar = (NavBar) findViewById(R.id.nav_bar);
			navigationBar.init(this);
			
			episodesBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// showNext until the episodes list is current; with two children that is at
					// most one step. When the tab is already showing, the loop body never runs, so
					// the button backgrounds are left as they are.
					while (tabSwitcher.getCurrentView().getId() != R.id.ll_episodes) {
						tabSwitcher.showNext();
						episodesBtn.setBackgroundResource(R.drawable.tab_large_selected);
						relatedVideosBtn.setBackgroundResource(R.drawable.tab_large_unselected);
					}
				}
			});
			relatedVideosBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					while (tabSwitcher.getCurrentView().getId() != R.id.ll_related_videos) {
						tabSwitcher.showNext();
						relatedVideosBtn.setBackgroundResource(R.drawable.tab_large_selected);
						episodesBtn.setBackgroundResource(R.drawable.tab_large_unselected);
					}
				}
			});
			
			// These two observers are registered only on a successful start; the related-people
			// and user observers are registered later, once their adapters exist.
			relatedVideosImageCache.registerCacheObserver(relatedVideosImageCacheObserver);
			episodesImageCache.registerCacheObserver(episodesImageCacheObserver);
			
		} else {
			finish();
		}
	}
	
	/**
	 * Fills every section from entity, using the views bound in onCreate, so it may only run after
	 * the request completes. An empty or missing part hides its section instead of leaving it
	 * blank.
	 */
	@SuppressWarnings("deprecation")
	private void populateData() {
		// Title
		setText(titleTv, entity.getTitle());
		// The background text is passed through Html.fromHtml along with the bold white label, so
		// any markup in it is rendered, not shown literally.
		descriptionTv.setText(Html.fromHtml("<font color=\"white\"><b>Description: </b></font>" + entity.getBackground()));
		// The label is the liked state that onClickLikeBtnBig reads, as on the video page.
		if(entity.getSocialLayer().getLikes().isLiked()) {
			fbLikeBtn.setText("Liked");
			fbLikeBtn.setBackgroundResource(R.drawable.selector_btn_fb_liked_154);
		}
		
		// Thumbnail
		String thumbnailUrl = entity.getThumbnail();
		// With no thumbnail URL the whole flipper, spinner included, is removed; otherwise the
		// flipper stays on its current child until FetchImageTask finishes.
		if(TextUtils.isEmpty(thumbnailUrl)) {
			thumbnailFlipper.setVisibility(View.GONE);
		} else {
			new FetchImageTask().execute(thumbnailUrl);
		}
		
		// Related entities
		final List<Entity.RelatedEntity> relatedEntities = entity.getRelatedEntities();
		if(relatedEntities != null && !relatedEntities.isEmpty()) {
			Log.d(TAG, "related_entities: " + relatedEntities.size());
			// Related entities go into a horizontal list whose images come from the shared
			// appearances cache; the observer is registered now because the adapter it notifies
			// exists only from here.
			appearancesAdapter = new AppearancesAdapter(context.getApplicationContext(), relatedEntities, 
					appearanceImageCache);
			appearancesListView.setAdapter(appearancesAdapter);
			appearanceImageCache.registerCacheObserver(appearanceImageCacheObserver);
			appearancesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list indexes straight into relatedEntities, so the adapter must keep the
					// same order. Tapping opens another copy of this screen with type "Person" and
					// the related card id.
					Entity.RelatedEntity relatedEntity = relatedEntities.get(position);
					Intent intent = new Intent(context, Appearance.class);
					intent.putExtra("type", "Person");
					intent.putExtra("entity_id", relatedEntity.getCardId());
					startActivity(intent);
				}
			});
			
			if(entity.isPerson()) {
				appearancesHeaderTv.setText("Related Celebrities");
			} else {
				appearancesHeaderTv.setText("People in this show");
			}
		} else {
			// Both the list container and its header are hidden when there are no related
			// entities.
			findViewById(R.id.ll_appearances).setVisibility(View.GONE);
			appearancesHeaderTv.setVisibility(View.GONE);
		}
		
		// Web links
		HashMap<String, String> webLinks = entity.getExternalLinks();
		// Each known link key reveals its button only when the map holds a non-empty value for it;
		// the whole web section is hidden when the map is null or empty.
		if(webLinks != null && !webLinks.isEmpty()) {
			String link = webLinks.get("imdb");
			showWebLink(R.id.btn_imdb, link);
			
			link = webLinks.get("wikipedia");
			showWebLink(R.id.btn_wiki, link);
			
			link = webLinks.get("netflix");
			showWebLink(R.id.btn_netflix, link);
			
			link = webLinks.get("itunes");
			showWebLink(R.id.btn_itunes, link);
			
			link = webLinks.get("amazon");
			showWebLink(R.id.btn_amazon, link);
		} else {
			findViewById(R.id.ll_web_section).setVisibility(View.GONE);
		}
		
		// User/Friend likes/watches
		if(entity.isPerson()) {
			// People show who likes them; everything else, in the branch below, shows who watched
			// it.
			List<Entity.SocialItem> likeList = entity.getSocialLayer().getLikes().getLikeList();
			if(likeList == null || likeList.size() == 0) {
				findViewById(R.id.tv_users_header).setVisibility(View.GONE);
				findViewById(R.id.lv_users).setVisibility(View.GONE);
			} else {
				// The header is the like count in bold white, then the wording picked by the
				// count: 1 gives "1 person likes this", 3 gives "3 people like this".
				usersHeaderTv.setText(Html.fromHtml("<font color=\"white\"><b>" + entity.getSocialLayer().getLikes().getCount() + "</b></font>" + 
						(entity.getSocialLayer().getLikes().getCount() > 1 ? " people like" : " person likes") + " this"));
				setUserListAdapter(likeList);
			}
		} else {
			List<Entity.SocialItem> watchList = entity.getSocialLayer().getWatches().getWatchList();
			if(watchList == null || watchList.size() == 0) {
				findViewById(R.id.tv_users_header).setVisibility(View.GONE);
				findViewById(R.id.lv_users).setVisibility(View.GONE);
			} else {
				// Splits watchers into friends and others. Example: 2 friends out of 5 watchers
				// gives "2 friends & 3 others watched this". 0 friends out of 1 gives "1 person
				// watched this". With no others, only the friends part is shown.
				String friendsCountStr = "";
				int friendCount = entity.getSocialLayer().getWatches().getFriendsCount();
				if(friendCount > 0) {
					friendsCountStr = "<font color=\"white\"><b>" + friendCount + "</b></font>" + 
						" friend" + (friendCount > 1 ? "s" : "");
				}
				String andSymbol = "";
				int otherCount = entity.getSocialLayer().getWatches().getCount() - friendCount;
				if(friendCount > 0 && otherCount > 0) {
					andSymbol = " & ";
				}
				String otherCountStr = "";
				if(otherCount > 0) {
					otherCountStr = "<font color=\"white\"><b>" + otherCount + "</b></font>" +
						(friendCount > 0 ? (" other" + (otherCount > 1 ? "s" : "")) : (otherCount > 1 ? " people" : " person"));
				}
				// If both counts are zero or less, the header is just " watched this", even though
				// the list itself is not empty.
				usersHeaderTv.setText(Html.fromHtml(friendsCountStr + andSymbol + otherCountStr + " watched this"));
				setUserListAdapter(watchList);
			}
		}
		
		// These flags decide after the loop which tab buttons and whether the switcher are shown
		// at all.
		boolean hasEpisodes = false;
		boolean hasRelatedVideos = false;
		int relatedVideoCount = 0;
		final List<Entity.VideoGroup> videoGroups = entity.getVideoGroups();
		Log.d(TAG, "video: go ere" + (videoGroups == null) + " asdf" + (videoGroups == null ? 0 : videoGroups.size()));
		
		if(videoGroups != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			for(Entity.VideoGroup videoGroup : videoGroups) {
				// Only a group whose id equals exactly "Full Episodes" fills the episodes tab;
				// every other group feeds the related videos tab.
				if(videoGroup.getId().equals("Full Episodes")) {
					Log.d(TAG, "FUll episodes");
					
					final List<Entity.VideoGroup.Video> videos = videoGroup.getVideos();
					if(videos != null) {
						for(final Entity.VideoGroup.Video video : videos) {
							hasEpisodes = true;
							Log.d(TAG, "video: " + video.getTitle());
							
							LinearLayout videoListRow = (LinearLayout) inflater.inflate(R.layout.related_video_list_row, null);
							((TextView)videoListRow.findViewById(R.id.tv_title)).setText(video.getTitle());
							
							// The info line is built piece by piece, for example "Season 2 : Ep.
							// 5", and each piece is left out when its value is empty.
							String seasonEpisodeStr = "";
							if (!TextUtils.isEmpty(video.getTvEpisodeInformation().getSeason())) {
								seasonEpisodeStr = "Season "
										+ video.getTvEpisodeInformation().getSeason()
										+ " : ";
							}
								
							if (!TextUtils.isEmpty(video.getTvEpisodeInformation().getEpisode())) {
								seasonEpisodeStr += "Ep. "
										+ video.getTvEpisodeInformation().getEpisode();
							}
								
							if (!TextUtils.isEmpty(video.getLengthDisplay())) {
								seasonEpisodeStr += " | " + video.getLengthDisplay();
							}
							
							((TextView)videoListRow.findViewById(R.id.tv_season_episode_info)).setText(seasonEpisodeStr);
							
							if(!TextUtils.isEmpty(video.getDateAddedDisplay())) {
								((TextView)videoListRow.findViewById(R.id.tv_date_added)).setText(video.getDateAddedDisplay());
							}
							
							if(!TextUtils.isEmpty(video.getSource())) {
								((TextView)videoListRow.findViewById(R.id.tv_video_source)).setText(video.getSource());
							}
							
							ImageView thumbnailIv = (ImageView) videoListRow.findViewById(R.id.iv_thumb);
							Log.d(TAG, "episode: " + video.getThumbnail());
							// A cached thumbnail is shown now; otherwise a download is requested
							// and the tag carries the URL so episodesImageCacheObserver can fill
							// it later.
							if (!TextUtils.isEmpty(video.getThumbnail())) {
								Bitmap bitmap = episodesImageCache
										.get(video.getThumbnail());
								if (bitmap != null) {
									thumbnailIv.setImageBitmap(bitmap);
								} else {
									episodesImageCache.download(video.getThumbnail());
								}
								thumbnailIv.setTag(video.getThumbnail());
							}
							
							// Added even without a thumbnail; such views have no tag, so the
							// observer passes over them.
							episodesIvs.add(thumbnailIv);
							
							videoListRow.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									Intent intent = new Intent(context, VideoDetailScreenImpl.class);
									intent.putExtra("current_video_detail_id", video.getVideoId());
									startActivity(intent);
								}
							});
							
							episodesListLayout.addView(videoListRow);
							
							ImageView dividerIv = new ImageView(context);
							dividerIv.setImageResource(R.drawable.divider_line_horizontal);
							episodesListLayout.addView(dividerIv);
						}
					}
				} else {
					final List<Entity.VideoGroup.Video> videos = videoGroup.getVideos();
					if(videos != null) {
						for(final Entity.VideoGroup.Video video : videos) {
							hasRelatedVideos = true;
							// relatedVideoCount counts across all non-episode groups and goes up
							// before the check, so the 11th video overall breaks out of its group.
							// Any later group also breaks on its first video, but it still sets
							// hasRelatedVideos.
							relatedVideoCount++;
							
							// at most 10 related videos are shown
							if(relatedVideoCount > 10) {
								break;
							}
							Log.d(TAG, "video: " + video.getTitle());
							
							LinearLayout videoListRow = (LinearLayout) inflater.inflate(R.layout.related_video_list_row, null);
							((TextView)videoListRow.findViewById(R.id.tv_title)).setText(video.getTitle());
							
							String seasonEpisodeStr = "";
							if (!TextUtils.isEmpty(video.getTvEpisodeInformation().getSeason())) {
								seasonEpisodeStr = "Season "
										+ video.getTvEpisodeInformation().getSeason()
										+ " : ";
							}
								
							if (!TextUtils.isEmpty(video.getTvEpisodeInformation().getEpisode())) {
								seasonEpisodeStr += "Ep. "
										+ video.getTvEpisodeInformation().getEpisode();
							}
								
							if (!TextUtils.isEmpty(video.getLengthDisplay())) {
								seasonEpisodeStr += " | " + video.getLengthDisplay();
							}
							
							((TextView)videoListRow.findViewById(R.id.tv_season_episode_info)).setText(seasonEpisodeStr);
							
							if(!TextUtils.isEmpty(video.getDateAddedDisplay())) {
								((TextView)videoListRow.findViewById(R.id.tv_date_added)).setText(video.getDateAddedDisplay());
							}
							
							if(!TextUtils.isEmpty(video.getSource())) {
								((TextView)videoListRow.findViewById(R.id.tv_video_source)).setText(video.getSource());
							}
							
							ImageView thumbnailIv = (ImageView) videoListRow.findViewById(R.id.iv_thumb);
							Log.d(TAG, "related video: " + video.getThumbnail());
							if(!TextUtils.isEmpty(video.getThumbnail())) {
								Bitmap bitmap = relatedVideosImageCache.get(video.getThumbnail());
								if(bitmap != null) {
									thumbnailIv.setImageBitmap(bitmap);
								} else {
									relatedVideosImageCache.download(video.getThumbnail());
								}
								thumbnailIv.setTag(video.getThumbnail());
							}
							
							relatedVideoIvs.add(thumbnailIv);
							
							videoListRow.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									Intent intent = new Intent(context, VideoDetailScreenImpl.class);
									intent.putExtra("current_video_detail_id", video.getVideoId());
									startActivity(intent);
								}
							});
							
							relatedVideosListLayout.addView(videoListRow);
							
							ImageView dividerIv = new ImageView(context);
							dividerIv.setImageResource(R.drawable.divider_line_horizontal);
							relatedVideosListLayout.addView(dividerIv);
						}
					}
				}
			}
		}
		
		// INVISIBLE rather than GONE keeps the missing tab's space, so the other button stays in
		// place.
		if(!hasEpisodes) {
			episodesBtn.setVisibility(View.INVISIBLE);
		}
		
		if(!hasRelatedVideos) {
			relatedVideosBtn.setVisibility(View.INVISIBLE);
		}
		
		// With neither kind of video the whole tab area is removed.
		if(!hasEpisodes && !hasRelatedVideos) {
			tabSwitcher.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles only the detail button, which toggles the description between VISIBLE and GONE; any
	 * other view id is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_detail:
				if(descriptionTv.getVisibility() == View.GONE) {
					descriptionTv.setVisibility(View.VISIBLE);
				} else {
					descriptionTv.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by the likes and watches branches. The click handler indexes into items, so its order
	 * must match the adapter. Tapping a user opens MyProfileScreen with that user's id.
	 */
	private void setUserListAdapter(final List<Entity.SocialItem> items) {
		userAdapter = new UserAdapter(context.getApplicationContext(), items, 
				userImageCache);
		usersListView.setAdapter(userAdapter);
		userImageCache.registerCacheObserver(userImageCacheObserver);
		usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Entity.SocialItem item = items.get(position);
				Log.d(TAG, "user_id: " + item.getId());
				
				Intent intent = new Intent(context, MyProfileScreen.class);
				intent.putExtra("user_id", item.getId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Leaves the view's current text in place when the new text is null or empty.
	 */
	private void setText(TextView textView, String text) {
		if(!TextUtils.isEmpty(text)) {
			textView.setText(text);
		}
	}
	
	/**
	 * Only ever makes a button visible; a link that is absent or empty leaves the button in
	 * whatever visibility the layout gave it.
	 */
	private void showWebLink(int id, String link) {
		if(!TextUtils.isEmpty(link)) {
			findViewById(id).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Packs the entity id and the current liked state into a Bundle on the button's tag before
	 * passing the button to the base class. Uses entity, so it assumes the request has already
	 * completed.
	 */
	@Override
	public void onClickLikeBtnBig(View v) {
		// The liked state is taken only from the button's label: it counts as liked when the label
		// has at least three characters.
		boolean isLiked = !TextUtils.isEmpty(fbLikeBtn.getText()) && fbLikeBtn.getText().toString().length() >= 3;

		Bundle bundle = new Bundle();
		bundle.putString("card_id", entity.getEntityId());
		bundle.putBoolean("liked", isLiked);
		
		fbLikeBtn.setTag(bundle);
		super.onClickLikeBtnBig(fbLikeBtn);
	}
	
	/**
	 * Maps the pressed button back to the same link key that populateData used to reveal it; any
	 * other view id leaves url null.
	 */
	public void onClickWebLink(View view) {
		String url = null;
		switch (view.getId()) {
		case R.id.btn_imdb:
			url = entity.getExternalLinks().get("imdb");
			break;
		case R.id.btn_wiki:
			url = entity.getExternalLinks().get("wikipedia");
			break;
		case R.id.btn_netflix:
			url = entity.getExternalLinks().get("netflix");
			break;
		case R.id.btn_itunes:
			url = entity.getExternalLinks().get("itunes");
			break;
		case R.id.btn_amazon:
			url = entity.getExternalLinks().get("amazon");
			break;

		default:
			break;
		}
		
		// A missing key falls back to a toast; otherwise the link opens through ACTION_VIEW and a
		// click event is logged with the view's tag as "url".
		if(url == null) {
			Toast.makeText(getApplicationContext(), "No link present", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("btn_clicked", "external_link");
			map.put("url", (String) view.getTag());
			
			TTLogger.logEvent("click", map);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		appearanceImageCache.unregisterCacheObserver(appearanceImageCacheObserver);
		userImageCache.unregisterCacheObserver(userImageCacheObserver);
		relatedVideosImageCache.unregisterCacheObserver(relatedVideosImageCacheObserver);
		episodesImageCache.unregisterCacheObserver(episodesImageCacheObserver);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		appearanceImageCache.registerCacheObserver(appearanceImageCacheObserver);
		userImageCache.registerCacheObserver(userImageCacheObserver);
		relatedVideosImageCache.registerCacheObserver(relatedVideosImageCacheObserver);
		episodesImageCache.registerCacheObserver(episodesImageCacheObserver);
	}
	
	/**
	 * Downloads the header thumbnail off the main thread and works out a display size that fits it
	 * inside 480x270; the size is passed to onPostExecute through ivWidth and ivHeight.
	 */
	private class FetchImageTask extends AsyncTask<String, Void, Bitmap> {
		
		/**
		 * The bounding box for the header thumbnail, in pixels: 270 high by 480 wide.
		 */
		int IV_MAX_HEIGHT = 270;
		int IV_MAX_WIDTH = 480;
		int ivHeight;
		int ivWidth;
		
		@Override
		protected Bitmap doInBackground(String... data) {
			HttpGet get = null;

			HttpEntity entity = null;
			InputStream inputStream = null;
			Bitmap bitmap = null;
			try {
				Log.d(TAG, "thumbnail_url: " + data[0] + ":");
				get = new HttpGet(data[0]);

				HttpResponse response = HttpManager.execute(get);
				entity = response.getEntity();
				inputStream = entity.getContent();

				// inSampleSize 1 decodes at full size. The decode fills outHeight and outWidth,
				// and they are read below only after a successful decode.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;

				bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream),
						null, options);
				Log.d(TAG, "bitmap == null: " + (bitmap == null));
				
				if(bitmap == null) {
					return null;
				}

				int originalHeight = options.outHeight;
				int originalWidth = options.outWidth;

				Log.v(TAG, "FETCH IMAGE : original height/width "
						+ originalHeight + "/" + originalWidth);
				float newHeight;
				float newWidth;

				// fit the image view inside IV_MAX_WIDTH x IV_MAX_HEIGHT keeping the aspect ratio
				float scale = 1;
				// A 160x120 image is special-cased to exactly 360x270, which keeps its 4:3 shape
				// at the box's full height instead of stretching it to full width.
				if (originalHeight == 120 && originalWidth == 160) {
					newHeight = IV_MAX_HEIGHT;
					newWidth = 360;
				} else {
				
				// Portrait images first scale to the full height and scale to the width only if
				// that overflows. Example: 200 wide by 300 high gives scale 0.9, so 180x270.
				if (originalHeight > originalWidth) {
					scale = (float) IV_MAX_HEIGHT / (float) originalHeight;
					Log.v(TAG, "FETCH IMAGE "
							+ "portrait :scale factor : " + scale);

					newHeight = originalHeight * scale;
					newWidth = originalWidth * scale;
					if(newWidth > IV_MAX_WIDTH) {
						scale = (float) IV_MAX_WIDTH / (float) originalWidth;
						newHeight = originalHeight * scale;
						newWidth = originalWidth * scale;
					}
				} else {
					// Landscape and square images first scale to the full width, then to the
					// height if that is too tall. Example: 400x300 gives 1.2, so 480x360, which is
					// too tall, so 0.9 gives 360x270. A 500x500 square ends at 270x270.
					scale = ((float) IV_MAX_WIDTH / (float) originalWidth);
					Log.v(TAG, "FETCH IMAGE "
							+ "landscape :scale factor : " + scale);

					newHeight = originalHeight * scale;
					newWidth = originalWidth * scale;
					if(newHeight > IV_MAX_HEIGHT) {
						scale = (float) IV_MAX_HEIGHT / (float) originalHeight;
						newHeight = originalHeight * scale;
						newWidth = originalWidth * scale;
					}
				}
				}
				// Rounded to whole pixels for the layout params; these are only meaningful when a
				// bitmap was decoded.
				ivHeight = Math.round(newHeight);
				ivWidth = Math.round(newWidth);
				Log.v(TAG, "FETCH IMAGE "
						+ ": scale factor : " + scale + "height/width "
						+ newHeight + "/" + newWidth);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed on every path, including the early null return and both
				// catches.
				IOUtilities.closeStream(inputStream);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// A failed download or decode removes the whole thumbnail area instead of leaving the
			// spinner running.
			if(result == null) {
				thumbnailFlipper.setVisibility(View.GONE);
			} else {
				thumbnailBitmapRef = new SoftReference<Bitmap>(result);
				
				// The view is sized to the computed fit and centered, and FIT_XY stretches the
				// bitmap to exactly that size, which keeps the aspect ratio because the size was
				// scaled from it.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ivWidth, ivHeight);
				
				params.gravity = Gravity.CENTER;
				
				thumbnailIv.setLayoutParams(params);
				thumbnailIv.setScaleType(ImageView.ScaleType.FIT_XY);
				thumbnailIv.setImageBitmap(thumbnailBitmapRef.get());
				
				// Steps the flipper until the thumbnail view is current, replacing whatever child
				// was showing while it loaded.
				while(thumbnailFlipper.getCurrentView().getId() != thumbnailIv.getId()) {
					thumbnailFlipper.showNext();
				}
			}
		}
	}
}
