/*
 * Binds a list of Trending items to recycled rows and sends taps to a screen chosen by each item's
 * type. getView inflates a row only once and caches its child views in a ViewHolder stored as the
 * row's tag. On reuse it only rebinds text, image tags and visibility. populateFrom fills the
 * texts and attaches a TagTableClass carrying the thumbnail URL to both image views. The adapter
 * then resets the thumbnail drawable to a placeholder and wires click listeners that capture the
 * item's id and type for moveToScreen.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.activity.Appearance;
import com.melrilia.activity.MyProfileScreen;
import com.melrilia.activity.VideoDetailScreenImpl;
import com.melrilia.model.Trending;

import java.util.List;

public class TrendingListAdapter extends ArrayAdapter<Trending> {

    private final String TAG = this.getClass().getSimpleName();
    private LayoutInflater inflater;
    private final Activity activity;
    private final int resId;
    /**
     * Points at the holder of the row most recently bound; getView reassigns it on every call, so
     * it only describes the current row during that call.
     */
    private ViewHolder holder;

    public TrendingListAdapter(Activity activity, int listViewLayout, List<Trending> objects) {
        super(activity, listViewLayout, objects);
        this.activity = activity;
        this.resId = listViewLayout;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views looked up once; the holder saved as the tag lets later reuse skip the lookups.
        if (convertView == null)
        {
            convertView = inflater.inflate(resId, null);
            holder = new ViewHolder(convertView, activity);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Runs for recycled rows too, so populateFrom must reset every field it touches or a
        // reused row would keep the previous item's text.
        holder.populateFrom(getItem(position));

        // Copied into finals so the listeners below capture this position's id and type rather
        // than reading the item again after the row is recycled.
        final int id = getItem(position).getId();
        final String type = getItem(position).getType();

        // Hide the thumbnail layout if this is a user, else hide the user image layout.
        if(getItem(position).getType().equals("User"))
        {
            holder.getThumbnailLayout().setVisibility(View.GONE);
            holder.getUserImageLayout().setVisibility(View.VISIBLE);
        }
        else
        {
            holder.getThumbnailLayout().setVisibility(View.VISIBLE);
            holder.getUserImageLayout().setVisibility(View.GONE);
        }

        // The thumbnail drawable is reset to the placeholder on every bind, even when populateFrom
        // attached a URL tag; the image address travels in the tag, not in the drawable.
        ImageView imageView = (ImageView)holder.getThumbnailLayout().findViewById(R.id.iv_thumb);
        imageView.setImageResource(R.drawable.img_placeholder);

        // When trending card is clicked, direct the user to different screens based on entity type of user's selection.
        holder.layoutUpper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Listeners are replaced on every bind, so a recycled row never opens the item it
                // showed before.
                moveToScreen(id, type);
            }
        });

        // When images attached to the card are clicked, direct the user to different screens based on entity type of user's selection.
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                moveToScreen(id, type);
            }
        });

        return convertView;
    }

    /**
     * Builds an explicit Intent whose extra key depends on type: "TV Show" and "Person" open
     * Appearance with entity_id, "Video" opens VideoDetailScreenImpl with current_video_detail_id,
     * and "User" opens MyProfileScreen with user_id. Every target also gets "type", and the id is
     * sent as a string, so 42 becomes "42". Any other type matches no branch and nothing is
     * started.
     */
    private void moveToScreen(int id, String type) {
        Log.d(TAG, "type: " + type);

        Intent intent = new Intent();
        intent.putExtra("type", type);

        Log.d("Appearance", "TrendingListAdapter=> type: "+type);
        Log.d("Appearance", "TrendingListAdapter=> entity_id: "+String.valueOf(id));

        if (type.equals("TV Show") || type.equals("Person"))
        {
            intent.setClassName(activity, Appearance.class.getName());
            intent.putExtra("entity_id", String.valueOf(id));
            activity.startActivity(intent);
        }
        else if (type.equals("Video"))
        {
            intent.setClassName(activity, VideoDetailScreenImpl.class.getName());
            intent.putExtra("current_video_detail_id", String.valueOf(id));
            activity.startActivity(intent);
        }
        else if(type.equals("User")){
            intent.setClassName(activity, MyProfileScreen.class.getName());
            intent.putExtra("user_id", String.valueOf(id));
            activity.startActivity(intent);
        }
    }


    /**
     * Caches the child views of one row; one instance lives as the tag of each inflated row.
     */
    static class ViewHolder {

        private final Activity activity;
        private View row = null;
        private final LinearLayout layoutUpper;
        private ImageView ivThumb, ivUserImage;
        private FrameLayout lUserImage, lThumbnail;
        private TextView tvName, tvWhyCount, tvWhyStatus, tvWhen, tvTagLine;

        int screenWidth;

        ViewHolder(View row, Activity activity) {

            this.row = row;
            this.activity = activity;
            ivThumb = (ImageView) row.findViewById(R.id.iv_thumb);
            ivUserImage = (ImageView) row.findViewById(R.id.iv_user_image);

            // The clip length label from the row layout is hidden once here, and nothing in the
            // adapter shows it again.
            TextView tvTime = (TextView) row.findViewById(R.id.tv_clip_element_display_length);
            tvTime.setVisibility(View.GONE);


            lUserImage = (FrameLayout) row.findViewById(R.id.l_user_image);
            lThumbnail = (FrameLayout) row.findViewById(R.id.l_thumbnail);
            layoutUpper = (LinearLayout) row.findViewById(R.id.l_upper_row);
            // The trending text block is inflated separately and appended to the upper row, so its
            // TextViews are found inside that child view rather than in row.
            layoutUpper.addView(getTrendingItemView());

        }

        private View getTrendingItemView() {

            View view = activity.getLayoutInflater().inflate(R.layout.trending_list_item_view, null);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvTagLine = (TextView) view.findViewById(R.id.tvTagline);
            tvWhen = (TextView) view.findViewById(R.id.tvWhen);
            tvWhyCount = (TextView) view.findViewById(R.id.tvWhyCount);
            tvWhyStatus = (TextView) view.findViewById(R.id.tvWhyStatus);

            return view;

        }

        /* This function gets the frame layout in which the thumbnail will be loaded. */
        FrameLayout getThumbnailLayout() {

            // Looks the frame up again only if the field is null; the constructor normally fills
            // it, so this matters only when that first lookup found nothing.
            if (lThumbnail == null)
            {
                lThumbnail = (FrameLayout) row.findViewById(R.id.l_thumbnail);
            }
            return lThumbnail;
        }

        /* This function gets the frame layout in which the user image will be loaded. */
        FrameLayout getUserImageLayout() {

            if (lUserImage == null)
            {
                lUserImage = (FrameLayout) row.findViewById(R.id.l_user_image);
            }
            return lUserImage;
        }

        void populateFrom(Trending listElement) {

            String thumbUrl = listElement.getThumbnailUrl();

            // With no URL both image views get the placeholder and a null tag, so a recycled row
            // drops the previous item's image address.
            if (TextUtils.isEmpty(thumbUrl))
            {
                ivThumb.setImageResource(R.drawable.img_placeholder);
                ivUserImage.setImageResource(R.drawable.img_placeholder);
                ivThumb.setTag(null);
                ivUserImage.setTag(null);
            }
            else
            {
                // One TagTableClass instance is shared by both image views, so whichever frame is
                // visible carries the same URL.
                TagTableClass tag = new TagTableClass (thumbUrl, null, null, thumbUrl, null);
                ivThumb.setTag(tag);
                ivUserImage.setTag(tag);
            }

            String name = listElement.getName();
            if (name == null) {name = "";}
            tvName.setText(name);

            String when = listElement.getWhen();
            if (when == null) {when = "";}
            tvWhen.setText(when);

            String tagLine = listElement.getTagline();
            // A missing tagline, or the literal "null", is shown as empty.
            if (tagLine == null || tagLine.equals("null")) {tagLine = "";}
            tvTagLine.setText(tagLine);

            String why = listElement.getWhy();
            if (why == null) {why = "";}
            // why is split on single spaces into a count and a status: "120 views" gives count
            // "120" and status "views"; a single word becomes the count with an empty status, and
            // any words after the second are dropped.
            String[] whyParts = why.split(" ");

            String whyCount = "";
            String whyStatus = "";

            if (whyParts == null){
                whyCount = "";
                whyStatus = "";
            }else{
                if (whyParts[0] == null)
                    whyCount = "";
                else
                    whyCount = whyParts[0];

                if (whyParts.length < 2 || whyParts[1] == null)
                    whyStatus = "";
                else
                    whyStatus = whyParts[1];
            }

            tvWhyCount.setText(whyCount);
            tvWhyStatus.setText(whyStatus);
        }
    }
}
