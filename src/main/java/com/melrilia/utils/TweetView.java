/*
 * Builds one tweet row by inflating the tweet layout, filling its texts from a Tweet, and loading
 * the author's profile image on a background task. Only the two constructors that take a Tweet add
 * content; the attribute constructor adds no children. isExpanded picks which text view holds the
 * tweet body and must be set before getListElementView runs, which is why the three-argument
 * constructor assigns it first.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrilia.activity.R;
import com.melrilia.logger.Logger;
import com.melrilia.model.Tweet;

import java.io.InputStream;
import java.net.URL;

public class TweetView extends LinearLayout {

    ImageView iv_thumb;
    private Tweet tweet;
    private final Activity activity;
    private boolean isExpanded = false;


    public TweetView(Activity activity, AttributeSet attrs) {

        super(activity, attrs);
        this.activity = activity;
    }

    public TweetView(Activity activity, Tweet tweet) {

        super(activity);
        this.activity = activity;
        this.tweet = tweet;
        addView(getListElementView());
        // The tweet text becomes the view's tag, so it can be read back with getTag.
        setTag(tweet.getTweetText());
    }

    public TweetView(Activity activity, Tweet tweet, boolean isExpanded) {

        super(activity);
        this.activity = activity;
        this.tweet = tweet;
        this.isExpanded = isExpanded;
        addView(getListElementView());
        setTag(tweet.getTweetText());
    }

    private View getListElementView() {

        View v = activity.getLayoutInflater().inflate(R.layout.tweet, null);
        RelativeLayout l_view = (RelativeLayout) v.findViewById(R.id.l_tweet);

        iv_thumb = (ImageView) v.findViewById(R.id.iv_tweet);

        // iv_thumb is assigned before the task starts because the task's UI callback writes to it.
        FetchImage img = new FetchImage();
        img.execute();

        TextView tv_title = (TextView) v.findViewById(R.id.tv_tweet_title);
        TextView tv_text;
        if (isExpanded) {
            tv_text = (TextView) v.findViewById(R.id.tv_tweet_text_expanded);
        } else {
            tv_text = (TextView) v.findViewById(R.id.tv_tweet_text);
        }
        // Only the chosen text view is made visible; the other is left as the layout defines it.
        tv_text.setVisibility(View.VISIBLE);
        TextView tv_link = (TextView) v.findViewById(R.id.tv_tweet_link);
        TextView tv_added = (TextView) v.findViewById(R.id.tv_tweet_added);

        tv_title.setText(tweet.getUserName());
        tv_text.setText(tweet.getTweetText());
        tv_link.setText(tweet.getTweetSource());
        tv_added.setText(tweet.getTweetCreatedAt());

        return l_view;

    }

    /**
     * Downloads the profile image off the UI thread and posts the result back through
     * runOnUiThread instead of onPostExecute; the Byte result is always null.
     */
    class FetchImage extends AsyncTask<Void, Void, Byte> {

        Bitmap bitmap = null;

        @Override
        protected Byte doInBackground(Void... params) {

            try {

                URL newurl = new URL(tweet.getUserProfileImageUrl());

                try {

                    // A failed download or decode leaves bitmap null, which the UI callback turns
                    // into the default tweet drawable set as the background.
                    InputStream in = newurl.openConnection().getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                } catch (Exception e) {
                    Logger.printMessage("TweetView", "**** Tweet profile image is not the binary data *****", 11);
                }

                activity.runOnUiThread(new Runnable() {

                    public void run() {

                        if (bitmap != null) {
                            iv_thumb.setImageBitmap(bitmap);
                        } else {
                            iv_thumb.setBackgroundResource(R.drawable.tweet);
                        }

                    }
                });

            } catch (Exception e) {
                // A malformed profile image URL lands here, before any UI update is posted, so
                // neither the image nor the fallback is applied.
                e.printStackTrace();
            }

            return null;

        }

    }
}
