/*
 * Fills the space its parent offers with two alternative panels: an uploading panel whose arrow
 * drifts upward in an endless loop, and an analyzing panel whose scanner view hops between random
 * grid positions. init() inflates the layout, positions the scanner and builds all animations, so
 * it must run before startUploading, startAnalyzing or stopAllAnimation. The scanner's motion is a
 * ping-pong between shift and shift2: each one's end listener picks a new target, retargets the
 * other and starts it. lastX and lastY carry the previous target, so each move starts where the
 * last one stopped, and moveCount, shared by both listeners, decides when the scan bar sweeps.
 */
package com.melrilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrilia.activity.R;

import java.util.Random;

public class AnimatedWall extends LinearLayout {
    private Context context;

    //private variables
    private FrameLayout analyzingWall, scannerView;
    private RelativeLayout uploadingWall;
    private ImageView scanBar;
    private LinearLayout uploadArrow;

    //public variables
    public TranslateAnimation barShift;
    public MyTranslate shift, shift2;
    public TranslateAnimation uploadShifter;

    //private static constants
    private static final float X_SHIFT_RATIO = 0.24f;
    private static final float Y_SHIFT_RATIO = 0.124f;
    private static final float MARGIN_BOTTOM_FACTOR = 0.065f;

    //private variables
    private float lastX = 0.0f, lastY = 0.0f;
    private int moveCount = 0;
    // Set by stopAllAnimation, because cancelling fires the end listeners, which would start the
    // next move.
    private boolean stopped = false;
    private final Random random = new Random();

    public AnimatedWall(Context context) {
        super(context);
        this.context = context;
    }

    public AnimatedWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    //take the full size offered by the parent
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Whatever the children request, the measured size is replaced by the size carried in each
        // spec, so the wall takes the full width and height the parent allows.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(parentWidth, parentHeight);
    }

    public void init() {
        context = getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.animated_wall,null);
        analyzingWall = (FrameLayout) view.findViewById(R.id.analyzingWallFL);
        uploadingWall = (RelativeLayout) view.findViewById(R.id.uploadingLL);
        scanBar = (ImageView)view.findViewById(R.id.scanBar);
        scannerView = (FrameLayout)view.findViewById(R.id.scannerView);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are converted from dp using display density. For example, at density 2.0 the
        // left margin is round(-16 * 2) = -32 px, pushing the scanner partly past the left edge.
        int marginFromLeftInPx = Math.round((-16f)* getResources().getDisplayMetrics().density);
        // The bottom margin combines a width-relative part and a fixed -23dp part: at width 480
        // and density 2.0, round(-0.065 * 480) = -31 and -31 - 46 = -77 px. getWidth() is 0 if
        // init runs before this view has been laid out, leaving only the dp part.
        int marginFromBottomInPx = Math.round( Math.round(-1*MARGIN_BOTTOM_FACTOR*getWidth()) - (23f* getResources().getDisplayMetrics().density));
        parms.setMargins(marginFromLeftInPx,0,0,marginFromBottomInPx);
        parms.gravity = Gravity.BOTTOM | Gravity.LEFT;
        scannerView.setLayoutParams(parms);
        Log.v("ROBIN","bottomInDp: " + marginFromBottomInPx);
        uploadArrow = (LinearLayout) view.findViewById(R.id.uploadArrow);
        
        //initialize translate animations
        initAnimation();
        
        super.addView(view);
    }

    private void initAnimation() {
        // Both moves start as no-ops from (0,0) to (lastX,lastY), which are still 0 here. The
        // first run of shift therefore just waits 1000 ms before its listener picks the first real
        // target.
        shift = new MyTranslate(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, lastX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, lastY);
        shift2 = new MyTranslate(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, lastX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, lastY);
        // Moves the arrow from its place to -0.24 of its own height over 13000 ms, then jumps back
        // and repeats forever.
        uploadShifter = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -X_SHIFT_RATIO);

        shift.setDuration(1000);
        shift.setFillAfter(true);
        shift2.setDuration(1000);
        shift2.setFillAfter(true);
        uploadShifter.setFillAfter(true);
        uploadShifter.setDuration(13000);
        uploadShifter.setRepeatCount(Animation.INFINITE);
        uploadShifter.setRepeatMode(Animation.RESTART);
        
        //After each move the scanner jumps to a new random position; every fourth move
        //also sweeps the scan bar and delays the next move until the sweep is done
        shift.setAnimationListener(new AnimationListener() {
           @Override
           public void onAnimationEnd(Animation animation) {
                if (stopped) return;
                moveCount++;
                // Targets snap to a grid of parent fractions: X is one of 0, 0.24, 0.48 or 0.72,
                // and Y is one of 0, -0.124 and so on down to -0.744, so the scanner rises up to
                // about three quarters of the parent.
                float newX = X_SHIFT_RATIO*random.nextInt(4);
                float newY = -Y_SHIFT_RATIO*random.nextInt(7);
                
                // moveCount is 1, 3, 5 and so on when shift ends, so this is true on the 1st, 5th,
                // 9th move. barShift runs 800 ms forward plus 800 ms reversed, 1600 ms in all,
                // which fits inside the 2000 ms offset before shift2 moves.
                if(moveCount%4 == 1) {
                    scanBar.startAnimation(barShift);
                    shift2.setStartOffset(2000);
                } else {
                    // The offset must be reset here because shift2 is reused and would otherwise
                    // keep the 2000 ms delay from the last sweep.
                    shift2.setStartOffset(0);
                }

                shift2.setTranslate(Animation.RELATIVE_TO_PARENT, lastX, Animation.RELATIVE_TO_PARENT, newX, 
                        Animation.RELATIVE_TO_PARENT, lastY, Animation.RELATIVE_TO_PARENT, newY);
                scannerView.startAnimation(shift2);
                
                // Saved after the move starts, so the next listener uses this target as its
                // from-point.
                lastX = newX;
                lastY = newY;
           }
           @Override
           public void onAnimationRepeat(Animation animation) {
           }
           @Override
           public void onAnimationStart(Animation animation) {
           }
        });
        shift2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (stopped) return;
                // This mirrors shift's listener without the sweep check; moveCount is always even
                // when shift2 ends, so the check could never pass here.
                moveCount++;
                float newX = X_SHIFT_RATIO*random.nextInt(4);
                float newY = -Y_SHIFT_RATIO*random.nextInt(7);

                shift.setTranslate(Animation.RELATIVE_TO_PARENT,lastX, Animation.RELATIVE_TO_PARENT, newX,
                        Animation.RELATIVE_TO_PARENT, lastY, Animation.RELATIVE_TO_PARENT, newY);
                scannerView.startAnimation(shift);
                
                lastX = newX;
                lastY = newY;
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationStart(Animation animation) { }
        });

        barShift = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.10f, Animation.RELATIVE_TO_PARENT, 1.0f, 
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        barShift.setFillAfter(true);
        barShift.setDuration(800);
        barShift.setRepeatMode(Animation.REVERSE);
        barShift.setRepeatCount(1);
        //switch the bar image each time the sweep changes direction
        barShift.setAnimationListener(new AnimationListener() {
            // reversed lives in this listener only and is reset on every start. With one repeat,
            // onAnimationRepeat fires once per sweep, so only the first branch runs and the bar
            // shows scanner_bar_rev on the way back.
            boolean reversed = true;
           @Override
           public void onAnimationEnd(Animation arg0) {
               // The bar stays hidden between sweeps until onAnimationStart makes it visible
               // again.
               scanBar.setVisibility(View.INVISIBLE);
               scanBar.setImageResource(R.drawable.scanner_bar_rev);
           }

           @Override
           public void onAnimationRepeat(Animation arg0) {
               if(reversed) {
                   scanBar.setImageResource(R.drawable.scanner_bar_rev);
               } else {
                   scanBar.setImageResource(R.drawable.scanner_bar);
               }
               reversed = !reversed;
           }
           @Override
           public void onAnimationStart(Animation arg0) {
               reversed = true;
               scanBar.setVisibility(View.VISIBLE);
           }
        });
    }
    
    //toggle all animation
    public void startUploading() {
        // The two panels are exclusive: showing one always sets the other GONE.
        analyzingWall.setVisibility(View.GONE);
        uploadingWall.setVisibility(View.VISIBLE);
        uploadArrow.startAnimation(uploadShifter);
    }
    
    public void startAnalyzing() {
        uploadingWall.setVisibility(View.GONE);
        analyzingWall.setVisibility(View.VISIBLE);
        stopped = false;
        scannerView.startAnimation(shift);
    }
    
    public void stopAllAnimation() {
        stopped = true;
        uploadShifter.cancel();
        shift.cancel();
        shift2.cancel();
        barShift.cancel();
    }
}
