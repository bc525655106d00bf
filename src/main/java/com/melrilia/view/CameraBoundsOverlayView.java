/*
 * Draws a dimmed overlay with a clear rectangular viewfinder over the middle of the camera
 * preview, and lets a single finger resize that viewfinder by dragging toward or away from the
 * centre. leftMargin and topMargin are the frame's margins, and frameWidth and frameHeight
 * are its size. onDraw sets these from the canvas size on its first pass, and the touch handler
 * then changes all four together. setCurrentBounds reports the frame to DataManager, and the
 * scanner methods sweep a red line across the frame in an ImageView added to the parent, which
 * must be a FrameLayout. A tap that did not resize goes to the listener from setOnTapListener.
 */
package com.melrilia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrilia.activity.R;
import com.melrilia.model.DataManager;

public class CameraBoundsOverlayView extends View {
	private final static String TAG = "CameraBoundsOverlayView";
    /**
     * Starting margins in pixels: the frame begins 27 px from the left edge and 160 px from the
     * top.
     */
    private static final float INIT_TOP_MARGIN = 160;
    private static final float INIT_LEFT_MARGIN = 27;
    private static final float HEIGHT_INCREMENT = 3;
    private static final float WIDTH_INCREMENT = 4;
    /**
     * cos(atan(0.75)) is 0.8 and sin(atan(0.75)) is 0.6, so each resize step moves the left
     * margin by 0.8 and the top margin by 0.6 times the drag distance, keeping the frame 4:3.
     */
    private static final double ANGLE = Math.atan(0.75);
	private final int DIM_COLOR = 0x75000000;
	ShapeDrawable drawable;
	float[] innerR;
	float[] outerR;
	float topMargin = INIT_TOP_MARGIN, leftMargin = INIT_LEFT_MARGIN;
	Bitmap topRightCorner, topLeftCorner, bottomLeftCorner, bottomRightCorner;
	Bitmap scannerBar;
	int canvasHeight;
	int canvasWidth;
	int cornerDimension;
	ImageView scannerIv;
	Animation scannerAnimation;
	float frameWidth;
	float frameHeight;
	
	int xpos = 0;
	/**
	 * -1 marks that onDraw has not yet measured the canvas; the first draw replaces it.
	 */
	int centerX = -1;
	int centerY = -1;
	private float minLeftMargin;
	private float maxLeftMargin;
	
	int prevX = -1, prevY = -1;
	/**
	 * Stays true from ACTION_DOWN until a move large enough to resize, so ACTION_UP counts as a
	 * tap only when the frame did not change.
	 */
	boolean actionDown;

	private OnClickListener onTapListener;

	GradientDrawable border;
	private boolean disabled;
	
	public CameraBoundsOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outerR = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	    border = (GradientDrawable)context.getResources().getDrawable(R.drawable.border);
	    
        topRightCorner = BitmapFactory.decodeResource(getResources(), R.drawable.top_right);
        topLeftCorner = BitmapFactory.decodeResource(getResources(), R.drawable.top_left);
        bottomLeftCorner = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_left);
        bottomRightCorner = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_right);
        scannerBar = BitmapFactory.decodeResource(getResources(), R.drawable.redline);
        // Corner bitmaps are placed as if square, using this one width for both offsets.
        cornerDimension = topRightCorner.getWidth();
        
        scannerIv = new ImageView(getContext());
        scannerIv.setImageDrawable(getResources().getDrawable(R.drawable.redline));
	}
	
	public void setCurrentBounds() {
		// Reports the frame's left, top, right and bottom widened by 2 px on each side. For
		// example, leftMargin 27, topMargin 160 and a 426 by 319.5 frame give (25, 158, 455, 482).
		DataManager.getInstance().setVideoBounds(Math.round(leftMargin)-2, 
				Math.round(topMargin)-2, Math.round(leftMargin+frameWidth)+2, Math.round(topMargin+frameHeight)+2);
	}
	
	public void startScannerAnimation() {
		//position scannerIv and add it to this view's parent unless it is there already
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(leftMargin),Math.round(topMargin),Math.round(leftMargin),Math.round(topMargin));
        params.gravity = Gravity.CENTER;
        scannerIv.setLayoutParams(params);
		// The ImageView is added to the parent on the first call and again after
		// hideScannerAnimation removed it.
		if (scannerIv.getParent() == null) {
			((FrameLayout)getParent()).addView(scannerIv);
		}
		setCurrentBounds();
		//sweep the scanner line back and forth horizontally across the frame
		scannerAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, -1*(centerX-leftMargin - 17), 
				Animation.ABSOLUTE, centerX-leftMargin - 17, 
				Animation.RELATIVE_TO_SELF, 0.0f,							
				Animation.RELATIVE_TO_SELF, 0.0f);
		scannerAnimation.setDuration(2500);
		scannerAnimation.setRepeatCount(Animation.INFINITE);
		scannerAnimation.setRepeatMode(Animation.REVERSE);
		scannerAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				scannerIv.setAlpha(1000); // make visible
				scannerIv.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				scannerIv.setAlpha(0); // make invisible
				scannerIv.setVisibility(View.GONE);
			}
		});
		scannerIv.startAnimation(scannerAnimation);
	}

	public void stopScannerAnimation() {
		// leave the scanner ImageView in the view hierarchy
		if (scannerAnimation!=null && scannerAnimation.isInitialized()) {
			scannerAnimation.cancel();
			scannerAnimation.reset();
		}
	}
	
	/**
	 * Expects startScannerAnimation to have run first, because scannerAnimation is created there.
	 */
	public void hideScannerAnimation() {
		scannerAnimation.cancel();
		scannerAnimation.reset();
		scannerIv.setVisibility(View.GONE);
		((FrameLayout)getParent()).removeView(scannerIv);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// First draw only: the frame fills the canvas width minus both margins, and its height
		// follows 4:3. A canvas 480 wide gives frameWidth 480 - 54 = 426 and frameHeight 319.5,
		// and minLeftMargin and maxLeftMargin become 15% and 85% of centerX, 36 and 204.
		if (centerX == -1) {
			centerX = canvas.getWidth()/2;
			centerY = canvas.getHeight()/2;
			canvasWidth = canvas.getWidth();
			canvasHeight = canvas.getHeight();
			//we define the frame width and height here, with a 4:3 aspect ratio
			frameWidth = canvasWidth - 2*leftMargin;
			frameHeight = frameWidth*3/4;
			minLeftMargin = 0.15f*centerX;
			maxLeftMargin = 0.85f*centerX;
			Log.v(TAG, "canvasWidth: " + canvasWidth + " canvasHeight: " + canvasHeight);
		}
		// With zero outer radii and these insets, the shape paints everything except a hole from
		// (leftMargin, topMargin) to (canvasWidth - leftMargin, topMargin + frameHeight), so only
		// the area outside the frame is tinted.
		RectF r = new RectF(leftMargin, topMargin, leftMargin, canvasHeight-(topMargin+frameHeight));
		drawable = new ShapeDrawable(new RoundRectShape(outerR, r, null));
		drawable.getPaint().setColor(DIM_COLOR);
		drawable.setBounds(0,0,canvasWidth,canvasHeight);
		drawable.draw(canvas);
		
		canvas.drawBitmap(topLeftCorner, leftMargin, topMargin, null);
		canvas.drawBitmap(topRightCorner, leftMargin+frameWidth-cornerDimension, topMargin, null);
        canvas.drawBitmap(bottomLeftCorner, leftMargin, topMargin+frameHeight-cornerDimension, null);
        canvas.drawBitmap(bottomRightCorner, leftMargin+frameWidth-cornerDimension, topMargin+frameHeight-cornerDimension, null);
	}
	
	public void decreaseWindowSize(double diff) {
		// The margins grow by 0.8 * diff and 0.6 * diff and the frame shrinks by twice that, keeping
		// it centred and 4:3. For example, diff 10 moves leftMargin from 27 to 35, frameWidth from
		// 426 to 410, topMargin from 160 to 166 and frameHeight from 319.5 to 307.5.
		float dwidth = (float) (Math.cos(ANGLE)*diff);
		float dheight = (float) ((Math.sin(ANGLE))*diff);
		leftMargin = leftMargin + dwidth;
		topMargin = topMargin + dheight;
		frameWidth = frameWidth - 2*dwidth;
		frameHeight = frameHeight - 2*dheight;
	}
	
	/**
	 * Exact inverse of decreaseWindowSize: the margins shrink by 0.8 * diff and 0.6 * diff and the
	 * frame grows by twice that.
	 */
	public void increaseWindowSize(double diff) {
		float dwidth = (float) (Math.cos(ANGLE)*diff);
		float dheight = (float) ((Math.sin(ANGLE))*diff);
		leftMargin = leftMargin - dwidth;
		topMargin = topMargin - dheight;
		frameWidth = frameWidth + 2*dwidth;
		frameHeight = frameHeight + 2*dheight;
	}
	
	public double getDistanceFromCenter(int x, int y) {
		return Math.sqrt( (y-centerY)*(y-centerY) + (x-centerX)*(x-centerX));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed while disabled, so views beneath this one never receive them.
		if (disabled) {
			return true;
		}
		int pointerCount = event.getPointerCount();
		// Multi-touch events fall through and are consumed without any effect.
		if (pointerCount == 1) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					prevX = (int) event.getX();
					prevY = (int) event.getY();
					Log.v(TAG, "Action Down-> x:" + prevX + ", y:" + prevY);
					actionDown = true;
					break;
				case MotionEvent.ACTION_UP:
					if(actionDown) {
				        Log.d(TAG, "return true");
						// onTapListener must have been set through setOnTapListener before the
						// first tap arrives here.
						onTapListener.onClick(this);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) event.getX();
					int y = (int) event.getY();
					double currentDistanceFromCenter = getDistanceFromCenter(x,y);
					double prevDistanceFromCenter = getDistanceFromCenter(prevX,prevY);
					double diff = Math.abs(currentDistanceFromCenter-prevDistanceFromCenter);
					//ignore small movements to make the transitions more deliberate
					if(diff < 0.60*Math.sqrt(25)) {
						return true;
					}
					if(currentDistanceFromCenter > prevDistanceFromCenter) {
						//moving away from the center grows the frame until the margin reaches minLeftMargin
						if(leftMargin > minLeftMargin) {
							increaseWindowSize(diff);
							invalidate();
						}
					} else {
						//moving toward the center shrinks the frame until the margin reaches maxLeftMargin
						if(leftMargin < maxLeftMargin) {
							decreaseWindowSize(diff);
							invalidate();
						}
					}
					// The reference point moves only after a counted step, so each step is
					// measured from the last one applied.
					prevX = x;
					prevY = y;
					actionDown = false;
					break;
				default:
					actionDown = false;
			}
		}
		return true;
	}

	public void setOnTapListener(OnClickListener onClickListener) {
		onTapListener = onClickListener;
	}
	
	public void disableViewFinder() {
		disabled = true;
	}
	
	public void enableViewFinder() {
		disabled = false;
	}
}
