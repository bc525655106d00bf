/*
 * Binds a list of ClipListElement items to list rows whose layout depends on the adapterFor byte:
 * -1 gives the search row with a sprite strip below it, and any other value gives the
 * recommendation upper row with its lower action row. getView inflates the outer row only when no
 * recycled view is offered, builds a ViewHolder that inflates and attaches the upper and lower
 * sub-layouts and caches their widgets, then calls populateFrom to fill the text fields for the
 * current item. After that it tags the like button with a Bundle of the clip's identifiers and
 * points row and thumbnail clicks at the video detail screen for that clip.
 */
package com.melrilia.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.LikesList;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<ClipListElement> {
    /**
     * Context used to get the layout inflater and to start the detail activity; it is also handed
     * to every ViewHolder.
     */
    private final Context activity;
    /**
     * Layout resource inflated as the outer row; it must contain the ids the ViewHolder looks up,
     * such as l_upper_row, l_lower_row, iv_thumb and tv_clip_element_display_length.
     */
    private final int resId;
    private static final String TAG = "SearchListAdapter";

    /**
     * Caches one row's widgets so a recycled row skips repeated findViewById calls; getView stores
     * it as the row view's tag and reads it back from there.
     */
    static class ViewHolder {
        private TextView tvTitle;
        private TextView tvDesc;
        private TextView tvLikes;
        private TextView tvViews;
        private TextView tvSource;
        private ImageView ivSourceIcon;
        private TextView tvSeasons;
        private TextView tvEpisodes;
        private TextView tvDaysAdded;
        private Button imbLike;
        private ImageView ivThumb;
        private ImageView ivSpriteSmall;
        private ImageView ivSpriteLarge;
        private TextView tvDisplayLength;
        private final LinearLayout layoutUpper;
        private final LinearLayout layoutLower;
        private final Context activity;
        private View row = null;
        int screenWidth;

        /**
         * Picks the sub-layouts by adapterFor: -1 adds the search item view above and the sprite
         * row below, and any other value adds the recommendation upper view and the lower action
         * view. Inflating the upper view is what assigns the title, text and like-button fields,
         * so those fields are set only once this constructor returns.
         */
        ViewHolder(View row, Context activity, byte adapterFor) {
            this.row = row;
            this.activity = activity;
            this.ivThumb = (ImageView) row.findViewById(R.id.iv_thumb);
            this.tvDisplayLength = (TextView) row.findViewById(R.id.tv_clip_element_display_length);

            layoutUpper = (LinearLayout) row.findViewById(R.id.l_upper_row);
            if (adapterFor != -1) {
                layoutUpper.addView(getUpperView(adapterFor));
            } else {
                layoutUpper.addView(getSearchItemView());
            }

            layoutLower = (LinearLayout) row.findViewById(R.id.l_lower_row);
            if (adapterFor != -1) {
                layoutLower.addView(getRecommendLowerView());
            } else {
                layoutLower.addView(getSpriteRow());
            }
        }

        /**
         * Empties the source, season, episode, views, days-added and length texts; title,
         * description and likes keep their content.
         */
        public void clearView() {
            this.tvSource.setText("");
            this.tvSeasons.setText("");
            this.tvEpisodes.setText("");
            this.tvViews.setText("");
            this.tvDaysAdded.setText("");
            this.tvDisplayLength.setText("");
        }

        /**
         * Search rlt list item
         */
        private View getSearchItemView() {
            // Inflates the same recommendation_table_view layout as getUpperView and assigns the
            // same fields, plus ivSourceIcon, which only this search path sets.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.recommendation_table_view,
                    null);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            ivSourceIcon = (ImageView) convertView.findViewById(R.id.iv_src);
            tvSeasons = (TextView) convertView.findViewById(R.id.tvSeasons);
            tvEpisodes = (TextView) convertView.findViewById(R.id.tvEpisodes);
            tvDaysAdded = (TextView) convertView.findViewById(R.id.tvDateAdded);
            tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            tvLikes = (TextView) convertView.findViewById(R.id.tv_no_of_likes);
            imbLike = (Button) convertView.findViewById(R.id.btn_like);

            return convertView;
        }

        /**
         * Getting The user search and action type list view .. recommendation
         */
        private View getUpperView(byte adapterFor) {
            // Inflated with a null parent, so the layout's root layout params are not applied;
            // addView then attaches it to layoutUpper with that layout's default params.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.recommendation_table_view,
                    null);
            this.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            this.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            this.tvSeasons = (TextView) convertView.findViewById(R.id.tvSeasons);
            this.tvEpisodes = (TextView) convertView.findViewById(R.id.tvEpisodes);
            this.tvDaysAdded = (TextView) convertView.findViewById(R.id.tvDateAdded);
            this.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            this.tvLikes = (TextView) convertView.findViewById(R.id.tv_no_of_likes);
            this.imbLike = (Button) convertView.findViewById(R.id.btn_like);

            return convertView;
        }

        /**
         * Sprite row
         */
        private View getSpriteRow() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Sprite layout for search rows; its small and large sprite views are found later by
            // getSpriteSmallView and getSpriteLargeView, which search the whole row.
            View convertView = inflater.inflate(R.layout.sprites_row, null);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        private View getRecommendLowerView() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.recommend_table_lower_view,
                    null);

            return convertView;
        }

        /**
         * Fills the cached widgets from one clip. Every text field is written on each call,
         * including the empty branches, so a recycled row does not keep the previous clip's values
         * in those fields.
         */
        void populateFrom(ClipListElement listElement) {
            listElement.getVisualVideoSummary();
            TagTableClass tt = null;
            // A Java null and the literal string "null" both count as no thumbnail URL.
            if(listElement.getThumbnailUrl()!=null && !listElement.getThumbnailUrl().equalsIgnoreCase("null")) {
                tt = new TagTableClass(listElement.getThumbnailUrl(), null, null, listElement.getUrl(), null);
            }

            // Without a thumbnail URL ivThumb keeps whatever tag it already had.
            if (tt != null) {
                ivThumb.setTag(tt);
            }
            // Only the search row has a source icon view.
            if(ivSourceIcon != null && listElement.getSourceIconUrl()!=null && !listElement.getSourceIconUrl().equalsIgnoreCase("null"))
            {
                ivSourceIcon.setTag(new TagTableClass(listElement.getSourceIconUrl(), null, null, null, null));
            }
            LikesList likeObj = listElement.getLikeObject();
            // Like state is drawn only when the clip carries a like object and the inflated layout
            // supplied a btn_like button; otherwise the button keeps its previous look.
            if(likeObj!=null)
            {
                if(imbLike!=null)
                {
                    if (likeObj.getLiked() == true) {
                        imbLike.setBackgroundResource(R.drawable.selector_btn_fb_liked_small);
                        imbLike.setText("Liked");
                    } else {
                        imbLike.setBackgroundResource(R.drawable.selector_btn_facebook_small);
                        imbLike.setText("");
                    }
                }
            }

            // Resets the thumbnail to the placeholder on every bind, so this step never leaves the
            // prior clip's image in a recycled row.
            ivThumb.setImageResource(R.drawable.img_placeholder);
            tvTitle.setText(listElement.getTitle());

            String displayLength = listElement.getDisplayLength();
            String season = listElement.getSeason();
            String episode = listElement.getEpisode();
            String sourceName = listElement.getSourceName();
            // Holds the view count, which is shown below with a " views" suffix.
            String viewCount = listElement.getViewCount();

            Log.v(TAG, "Source: " + sourceName);
            Log.v(TAG, "season: " + season);
            Log.v(TAG, "episode: " + episode);
            Log.v(TAG, "veiwCount: " + listElement.getViewCount());
            Log.v(TAG, "added date: " + listElement.getDateAddedDisplay());

            // The count must be decimal int text, since parseInt throws NumberFormatException on
            // anything else; zero or negative counts show nothing. Example: "12345" formats to
            // "12,345 views" with the comma separator set below.
            if (!TextUtils.isEmpty(viewCount) && Integer.parseInt(viewCount) > 0) {
                DecimalFormat df = new DecimalFormat();
                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                dfs.setGroupingSeparator(',');
                df.setDecimalFormatSymbols(dfs);
                int count = Integer.parseInt(viewCount);
                String formattedString = df.format(count);
                tvLikes.setText(formattedString + " views");
            } else {
                tvLikes.setText("");
            }

            if (!TextUtils.isEmpty(displayLength)) {
                tvDisplayLength.setText(displayLength);
            } else {
                tvDisplayLength.setText("");
            }

            // Example: season "2" and episode "4" give "Season 2 " and "|Ep.  4 "; the bar is
            // added only when a season comes before the episode.
            if (!TextUtils.isEmpty(season))
                tvSeasons.setText("Season " + season + " ");
            else tvSeasons.setText("");

            if (!TextUtils.isEmpty(episode)) {
                if (!TextUtils.isEmpty(season))
                    tvEpisodes.setText("|Ep.  " + episode + " ");
                else
                    tvEpisodes.setText("Ep.  " + episode + " ");
            } else tvEpisodes.setText("");

            if (!TextUtils.isEmpty(sourceName))
                tvSource.setText(sourceName);
            else tvSource.setText("");

            // With neither season nor episode, the season field is reused to show the date-added
            // text, overwriting the empty value set above.
            if (TextUtils.isEmpty(episode) && TextUtils.isEmpty(season)) {
                if (!TextUtils.isEmpty(listElement.getDateAddedDisplay()))
                    tvSeasons.setText(listElement.getDateAddedDisplay());
            }

            // Only the first space-separated token of the date text is kept, so "5 days" yields "
            // | 5days ago".
            if (!TextUtils.isEmpty(listElement.getDateAddedDisplay()))
                tvDaysAdded.setText(" | " + listElement.getDateAddedDisplay().split(" ")[0] + "days ago");
            else tvDaysAdded.setText("");
        }

        /**
         * Falls back to searching the row for iv_thumbnail when the constructor found no iv_thumb;
         * the result is cached, and a miss stays null and is searched again on the next call.
         */
        ImageView getThumbnailView() {
            if (ivThumb == null) {
                ivThumb = (ImageView) row.findViewById(R.id.iv_thumbnail);
            }

            return (ivThumb);
        }

        /**
         * Lazy lookup: the first call searches the whole row, which includes the attached sprite
         * row, and later calls return the cached view.
         */
        ImageView getSpriteSmallView() {
            if (ivSpriteSmall == null) {
                ivSpriteSmall = (ImageView) row.findViewById(R.id.iv_small_sprite);
            }

            return (ivSpriteSmall);
        }

        ImageView getSpriteLargeView() {
            if (ivSpriteLarge == null) {
                ivSpriteLarge = (ImageView) row.findViewById(R.id.iv_large_sprite);
            }

            return (ivSpriteLarge);
        }

        TextView getTv_displayLength() {
            if (tvDisplayLength == null) {
                tvDisplayLength = (TextView) row.findViewById(R.id.tv_clip_element_display_length);

            }

            return (tvDisplayLength);
        }

        /**
         * Searches the row for tv_clip_element_title only when the upper view bound no tv_title.
         */
        TextView getTv_title() {
            if (tvTitle == null) {
                tvTitle = (TextView) row.findViewById(R.id.tv_clip_element_title);
            }

            return (tvTitle);
        }
    }

    /**
     * Selects the row variant: -1 is the search layout, 2 also hides the like and arrow buttons
     * and shows the recommendation reason, and other values use the recommendation layout as it
     * is. Holders take the value when they are built, so changing this public field later changes
     * the layout of new rows only, while the adapterFor == 2 branch in getView reads it on every
     * bind.
     */
    public byte adapterFor = -1;
    /**
     * Search-list constructor; adapterFor keeps its default of -1.
     */
    public SearchListAdapter(Context context, int resource, List<ClipListElement> rltList) {
        super(context, resource, rltList);
        this.activity = context;
        this.resId = resource;
    }
    public SearchListAdapter(Context applicationContext, int resource, List<ClipListElement> recommendList, byte adapterFor) {
        super(applicationContext, resource, recommendList);
        this.activity = applicationContext;
        this.resId = resource;
        this.adapterFor = adapterFor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewholder;
        // A new row and holder are created only when the list offers no recycled view; a recycled
        // view must carry the holder that was set as its tag here.
        if (convertView == null) {
            convertView = inflater.inflate(resId, null);
            viewholder = new ViewHolder(convertView, activity, adapterFor);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        ClipListElement clipListItem = getItem(position);
        viewholder.populateFrom(clipListItem);

        final String videoId = clipListItem.getVideoId();
        String reason = clipListItem.getRecommendationReason();
        // The like button is looked up in the upper layout on every bind; both upper layouts come
        // from recommendation_table_view, and setTag below needs btn_like to be present.
        Button imbLike = (Button) viewholder.layoutUpper.findViewById(R.id.btn_like);
        // video_id is always put, while season, show_id and episode are added only when non-null,
        // so code that reads this tag must allow those keys to be missing.
        Bundle tagBundle = new Bundle();
        tagBundle.putString("video_id", clipListItem.getVideoId());
        if (clipListItem.getSeason() != null)
            tagBundle.putString("season", clipListItem.getSeason());
        if (clipListItem.getShow() != null)
            if (clipListItem.getShow().getShowId() != null)
                tagBundle.putString("show_id", clipListItem.getShow().getShowId());
        if (clipListItem.getEpisode() != null)
            tagBundle.putString("episode", clipListItem.getEpisode());
        imbLike.setTag(tagBundle);
        // Variant 2 hides like and arrow, shows the lower row and fills tv_action_name with the
        // recommendation reason, or empties it when there is none.
        if (this.adapterFor == 2) {
            LinearLayout layoutLower = viewholder.layoutLower;
            ImageButton imbArrow = (ImageButton) viewholder.layoutUpper.findViewById(R.id.imb_arrow);
            imbLike.setVisibility(View.GONE);
            imbArrow.setVisibility(View.GONE);
            layoutLower.setVisibility(View.VISIBLE);
            layoutLower.findViewById(R.id.btn_info).setTag(videoId);
            TextView tvAction = (TextView) viewholder.layoutLower.findViewById(R.id.tv_action_name);
            if (!TextUtils.isEmpty(reason))
                tvAction.setText(reason);
            else
                tvAction.setText("");
        }

        // Listeners are replaced on every bind, so the captured videoId follows the item now shown
        // and not the one the recycled row showed first.
        viewholder.layoutUpper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToScreen(videoId);
            }
        });
        viewholder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToScreen(videoId);
            }
        });

        return convertView;
    }

    public void clearView() {

    }

    /**
     * Opens the detail screen by package and class name and passes the id under the extra key
     * current_video_detail_id.
     */
    private void moveToScreen(String videoId) {
        Intent intent = new Intent();
        intent.setClassName("com.melrilia.activity", "com.melrilia.activity.VideoDetailScreenImpl");
        intent.putExtra("current_video_detail_id", videoId);
        activity.startActivity(intent);
    }
}
