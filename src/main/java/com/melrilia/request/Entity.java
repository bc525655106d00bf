/*
 * Holds the entity data parsed from a JSON response: an entity with its links, related entities,
 * groups of videos and a like and watch summary, each nested level a static class. There are no
 * setters. Gson fills the private fields by reflection when EntityInfoRequest parses an
 * EntityList, mapping each camelCase field to an underscored JSON key, so renaming a field changes
 * which key it reads. The getters hand out the stored objects and collections themselves, so
 * changes a caller makes to a returned list or map show up in the entity.
 */
package com.melrilia.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Entity {

	private String entityId;
	private String title;
	/**
	 * Read from the JSON key is_person under the underscore naming policy, and stays false when
	 * that key is absent.
	 */
	private boolean isPerson;
	private String thumbnail;
	private String url;
	private String background;
	/**
	 * Starts empty rather than null because Gson builds the object through its no-arg constructor
	 * first, so an entity whose JSON omits this key, or the lists below, still returns an empty
	 * map or list.
	 */
	private HashMap<String, String> externalLinks = new HashMap<String, String>();
	private List<RelatedEntity> relatedEntities = new ArrayList<RelatedEntity>();
	private List<VideoGroup> videoGroups = new ArrayList<VideoGroup>();
	/**
	 * Unlike the collections, this is not pre-built, so getSocialLayer returns null when the JSON
	 * has no social_layer key.
	 */
	private SocialLayer socialLayer;
	
	public String getEntityId() {
		return entityId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isPerson() {
		return isPerson;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getBackground() {
		return background;
	}
	
	public HashMap<String, String> getExternalLinks() {
		return externalLinks;
	}
	
	public List<RelatedEntity> getRelatedEntities() {
		return relatedEntities;
	}
	
	public List<VideoGroup> getVideoGroups() {
		return videoGroups;
	}
	
	public SocialLayer getSocialLayer() {
		return socialLayer;
	}
	
	public static class VideoGroup {
		private String id;
		private String title;
		private List<Video> videos = new ArrayList<Video>();
		
		public String getId() {
			return id;
		}
		
		public String getTitle() {
			return title;
		}
		
		public List<Video> getVideos() {
			return videos;
		}
		
		public static class Video {
			private String videoId;
			private String title;
			/**
			 * Kept as text, like the length and date fields, so values arrive ready for display
			 * and are not parsed into numbers.
			 */
			private String viewCount;
			private String thumbnail;
			private String lengthDisplay;
			private String sourceIcon;
			private String source;
			private String dateAddedDisplay;
			private TvEpisodeInformation tvEpisodeInformation;
			
			public String getVideoId() {
				return videoId;
			}
			
			public String getTitle() {
				return title;
			}
			
			public String getViewCount() {
				return viewCount;
			}
			
			public String getThumbnail() {
				return thumbnail;
			}
			
			public String getLengthDisplay() {
				return lengthDisplay;
			}
			
			public String getSourceIcon() {
				return sourceIcon;
			}
			
			public String getSource() {
				return source;
			}
			
			public String getDateAddedDisplay() {
				return dateAddedDisplay;
			}
			
			public TvEpisodeInformation getTvEpisodeInformation() {
				return tvEpisodeInformation;
			}
			
			public static class TvEpisodeInformation {
				private String season;
				private String episode;
				
				public String getSeason() {
					return season;
				}
				
				public String getEpisode() {
					return episode;
				}
			}
		}
	}
	
	public static class RelatedEntity {
		private String title;
		private String thumbnail;
		private String cardId;
		
		public String getCardId() {
			return cardId;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getThumbnail() {
			return thumbnail;
		}
	}
	
	public static class SocialLayer {
		/**
		 * Pre-built so getLikes and getWatches return a non-null object when the social JSON
		 * leaves out either part; their counts then read 0.
		 */
		private Likes likes = new Likes();
		private Watches watches = new Watches();

		public Likes getLikes() {
			return likes;
		}

		public Watches getWatches() {
			return watches;
		}
		
		public static class Likes {
			private int count;
			private boolean liked;
			private List<SocialItem> likeList = new ArrayList<SocialItem>();
			
			public int getCount() {
				return count;
			}

			public boolean isLiked() {
				return liked;
			}

			public List<SocialItem> getLikeList() {
				return likeList;
			}
		}
		
		public static class Watches {
			private int count;
			private int friendsCount;
			private List<SocialItem> watchList = new ArrayList<SocialItem>();

			public int getCount() {
				return count;
			}

			public int getFriendsCount() {
				return friendsCount;
			}

			public List<SocialItem> getWatchList() {
				return watchList;
			}
			
		}		
	}
	
	/**
	 * One element type shared by likeList and watchList, so liked and watched users both carry a
	 * name, id and thumbnail.
	 */
	public static class SocialItem {
		private String name;
		private String id;
		private String thumbnail;

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String getThumbnail() {
			return thumbnail;
		}
	}
	
	@Override
	public String toString() {
		// Covers the scalar fields, links, related entities and video groups; the social layer is
		// not printed. EntityInfoRequest logs this string for each parsed response.
		return "Entity [entityId=" + entityId + ", title=" + title
				+ ", isPerson=" + isPerson + ", thumbnail=" + thumbnail
				+ ", url=" + url + ", background=" + background
				+ ", externalLinks=" + externalLinks + ", relatedEntities="
				+ relatedEntities + ", videoGroups=" + videoGroups + "]";
	}
}
