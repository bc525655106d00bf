/*
 * Drives a small status bar for a capture flow: one ImageView is re-skinned and animated for each
 * phase, while a TextView shows the phase label. init() must run first, because it inflates the
 * layout and assigns statusTV and growBtn, which every phase method uses. The phases share two
 * fields. scale holds the most recent grow animation and is replaced by startUploading and
 * startAnalyzing. animation holds the frame animation taken from the recording background, so
 * startAnalyzing and stopAllAnimation expect startRecording to have run before them.
 */
package com.melrilia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.activity.R;

public class AnimatedNavBar extends LinearLayout {
	
	public TextView statusTV;
	private ImageView growBtn;
	public ScaleAnimation scale;
	public AnimationDrawable animation;
	
	private Context context;
	
	public AnimatedNavBar(Context context) {
        super(context);
        this.context = context;
    }

    public AnimatedNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void init() {
    	context = getContext();
    	
    	initScalingParms(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.animated_navbar,null);
        statusTV = (TextView) view.findViewById(R.id.statusTV);
        growBtn = (ImageView) view.findViewById(R.id.growBtn);
 
       super.addView(view);
    }
    
    /**
     * Builds the grow used by enteringCamera: it scales from 0 to 1 around the view's centre over
     * 1200 ms, and fillAfter keeps the button at full size once it ends.
     */
    private void initScalingParms(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
    	scale = new ScaleAnimation(fromX, toX, fromY, toY, 
    			pivotXType, pivotXValue, pivotYType, pivotYValue);
        scale.setFillAfter(true);
        scale.setDuration(1200);
    }
    
    public void enteringCamera() {
    	growBtn.setBackgroundResource(android.R.color.transparent);
    	growBtn.setImageResource(R.drawable.countdown_grey);
    	growBtn.startAnimation(scale);
    }
    
    public void startRecording() {
    	growBtn.setImageResource(android.R.color.transparent);
        growBtn.setBackgroundResource(R.drawable.red_record_btn);
        // The cast holds only if red_record_btn resolves to an AnimationDrawable. Keeping the
        // reference lets startAnalyzing and stopAllAnimation stop the same frame loop.
        animation = (AnimationDrawable) growBtn.getBackground();
        statusTV.setText("");
        animation.start();
    }
    
    public void startUploading() {
    	statusTV.setText("Uploading");
    	
        growBtn.setBackgroundResource(android.R.color.transparent);
        growBtn.setImageResource(R.drawable.uploading_green);
        
    	// Overshoots to 1.2 times the button's size over 3000 ms and replaces scale, so a later
    	// stopAllAnimation cancels this grow rather than the first one.
    	scale = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, 
    			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setDuration(3000);
        growBtn.startAnimation(scale);
    }
    
    public void startAnalyzing() {
    	// Stops the recording frame loop started in startRecording before the button switches to
    	// the analyzing image.
    	animation.stop();
    	
    	scale = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, 
    			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setDuration(3500);
        growBtn.setBackgroundResource(android.R.color.transparent);
        growBtn.setImageResource(R.drawable.analyzing_blue);
        statusTV.setText("Analyzing");

    	growBtn.startAnimation(scale);
    }
    
    public void stopAllAnimation() {
    	scale.cancel();
    	animation.stop();
    }
    
}
