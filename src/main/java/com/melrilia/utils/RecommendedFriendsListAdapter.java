/*
 * Shows People rows with view recycling: getView reuses convertView and its ViewHolder tag, then
 * fills the name, tagline, placeholder avatar and button tags. Both the upper row and the avatar
 * open the person's profile through moveToScreen. moveToScreen chooses the destination by a type
 * string: "TV Show" or "Person" goes to ShowAppearenceScreen with entity_id, "Video" to
 * VideoDetailScreenImpl, and "User" to MyProfileScreen with user_id. Any other type starts
 * nothing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.activity.MyProfileScreen;
import com.melrilia.activity.ShowAppearenceScreen;
import com.melrilia.activity.VideoDetailScreenImpl;
import com.melrilia.logger.Logger;
import com.melrilia.model.People;

import java.util.ArrayList;

public class RecommendedFriendsListAdapter extends ArrayAdapter<People> {

	private final Context activity;
	private final int resId;
	private final LayoutInflater inflater;
	/**
	 * Overwritten on every getView call; it refers to the current row's holder only during that
	 * call.
	 */
	private ViewHolder holder;
	private final String TAG = getClass().getSimpleName();

	public RecommendedFriendsListAdapter(Context activity, int listViewLayout,
			ArrayList<People> list) {
		super(activity, listViewLayout, list);
		this.activity = activity;
		resId = listViewLayout;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row gets its holder once; a recycled row reuses the holder from its tag, so the
		// upper row is not extended again.
		if (convertView == null) {

			convertView = inflater.inflate(resId, null);
			holder = new ViewHolder(convertView, activity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.populateFrom(getItem(position));
		final int id = getItem(position).getId();

		// The listeners are set again on every call, because a recycled row may have shown a
		// different person; id is captured from the current position.
		holder.layoutUpper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToScreen(id, "User");

			}
		});
		holder.ivUserImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToScreen(id, "User");

			}
		});
		return convertView;
	}

	private void moveToScreen(int id, String type) {
		
		Log.d(TAG, "type: " + type);
		Intent intent = new Intent();
		intent.putExtra("type", type);
		// The type sets both the destination activity and the extra name; the id is always sent as
		// a string, for example 42 becomes "42".
		if(type.equals("TV Show") || type.equals("Person")) {
			
			intent.setClassName(activity, ShowAppearenceScreen.class.getName());
			intent.putExtra("entity_id", String.valueOf(id));
			activity.startActivity(intent);
		} else if(type.equals("Video")) {
			
			intent.setClassName(activity, VideoDetailScreenImpl.class.getName());
			intent.putExtra("current_video_detail_id",String.valueOf(id));
			activity.startActivity(intent);
		} else if(type.equals("User")) {
		
			intent.setClassName(activity, MyProfileScreen.class.getName());
			intent.putExtra("user_id",String.valueOf(id));
			activity.startActivity(intent);
			
		}
	}

	static class ViewHolder {

		private final ImageView ivUserImage;

		private final Context activity;
		private TextView tvName;

		private TextView tvTagLine;

		private Button btnFollow;

		

		private final LinearLayout layoutUpper;
		int screenWidth;

		/**
		 * Hides the thumbnail block, shows the user image block, and appends the findfriend layout
		 * into the upper row, which assigns the name, tagline and follow views.
		 */
		ViewHolder(View row, Context activity) {
			this.activity = activity;

			ivUserImage = (ImageView) row.findViewById(R.id.iv_user_image);
			row.findViewById(R.id.l_thumbnail).setVisibility(View.GONE);
			row.findViewById(R.id.l_user_image).setVisibility(View.VISIBLE);
			layoutUpper = (LinearLayout) row.findViewById(R.id.l_upper_row);
			layoutUpper.addView(getRowView());
			
		}

		private View getRowView() {
			View convertView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.findfriend_list_item_view, null);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvTagLine = (TextView) convertView.findViewById(R.id.tvTagline);
			btnFollow = (Button) convertView.findViewById(R.id.btnFollow);
			return convertView;
		}

		void populateFrom(final People listElement) {

			// The placeholder is set first so a recycled row does not show the previous person's
			// picture, and the tag holds this person's thumbnail URL for code that reads it.
			TagTableClass tag = new TagTableClass(listElement.getThumbnailUrl(), null, null, listElement.getThumbnailUrl(), null);
			ivUserImage.setImageResource(R.drawable.img_placeholder);
			if (tag!= null) {

				try {
						ivUserImage.setTag(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The Bundle on the follow button carries the user id and the method the next tap
			// performs, "unfollow" for someone already followed, as its label says.
			Bundle data = new Bundle();
			data.putString("user_id", String.valueOf(listElement.getId()));
			data.putString("method", listElement.isLiked() ? "unfollow" : "follow");

			btnFollow.setTag(data);
			btnFollow.setText(listElement.isLiked() ? "Unfollow" : "Follow");
			tvName.setText(listElement.getName());
			Logger.printMessage("ListAdapter", listElement.getName() + listElement.getTagline(), 11);
			// An empty tagline, or the literal "null", clears the text view, so a recycled row
			// drops the previous person's tagline.
			if(!TextUtils.isEmpty(listElement.getTagline()) && !listElement.getTagline().equals("null"))
				tvTagLine.setText(listElement.getTagline());
			else
				tvTagLine.setText("");

		}

	}

}
