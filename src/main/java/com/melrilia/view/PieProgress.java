/*
 * Draws a white pie wedge that grows clockwise from twelve o'clock under a ring bitmap, as a
 * fixed-size countdown indicator. setTimer must supply the duration before start. start builds a
 * CountDownTimer that widens the sweep on every 25 ms tick and redraws. When the timer finishes or
 * stop is called, the view is hidden, the angles are reset and, for a finish, the optional
 * listener is notified.
 */
package com.melrilia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melrilia.activity.R;

public class PieProgress extends View
{
	private static final int INNER_PADDING = 10;
	private static final int HEIGHT = 60;
	private static final int WIDTH = 60;
	private Paint mPaint;
	private RectF mOval;

	Bitmap ringOverlay;
	
	private float mStart;
	private float mSweep;
	private boolean mUseCenter;

	long duration;
	long time;
	float sweepInc;
	CountDownTimer countDownTimer;
	
	private final String TAG = getClass().getSimpleName();
	
	public PieProgress(Context context)
	{
		super(context);
		init();
	}

	public PieProgress(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PieProgress(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);

		mUseCenter = true;

		// INNER_PADDING / 2 is 5, so the pie fills 5,5 to 55,55, inset inside the 60 by 60 area
		// that the ring covers.
		mOval = new RectF(INNER_PADDING / 2, INNER_PADDING / 2, WIDTH - INNER_PADDING / 2, HEIGHT - INNER_PADDING / 2);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		
		ringOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.pie_progress_ring,opts);
		
		// The view starts hidden; start(listener, true) shows it.
		setVisibility(GONE);
		
	}

	private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint) {
		canvas.drawArc(oval, mStart, mSweep, useCenter, paint);
		
		// The ring is scaled to the full 60 by 60 area and drawn after the arc, so it sits on top
		// of the wedge.
		canvas.drawBitmap(ringOverlay,null, 
				new RectF(0,0,WIDTH,HEIGHT), null);

		Log.d(TAG,"mStart: "+mStart + ", mSweep: "+mSweep);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawArcs(canvas, mOval, mUseCenter, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Log.d(TAG,"onMeasure(): "+widthMeasureSpec+", "+heightMeasureSpec);
		// The size is always 60 by 60, whatever the parent offers, to match the fixed drawing
		// coordinates.
		super.setMeasuredDimension(WIDTH, HEIGHT);
	}

	public void setTimer(long timeInMilliSeconds){
		duration = timeInMilliSeconds;
	}

	public void start(ProgressListener listener){
		start(listener,true);
	}

	public void start(){
		start(null,true);
	}
	
	public void start(final ProgressListener progressListener, boolean showProgress){
		if (showProgress) {this.setVisibility(VISIBLE);}
		// A countdown still running is cancelled, so the new one starts alone from an empty wedge.
		if (countDownTimer != null) {countDownTimer.cancel();}
		
		mStart = -90.0f;
		mSweep = 0.0f;

		// This is the degrees to add per 25 ms tick. For example, a 3000 ms duration gives 360 /
		// 3000 × 25 = 3 degrees per tick, so about 120 ticks make a full circle.
		sweepInc = (float)360/duration*25;
		Log.d(TAG,"sweepInc: "+sweepInc);

		countDownTimer = new CountDownTimer(duration,25){
			@Override
			public void onFinish() {
				// This resets the view to its idle state so the next start begins from an empty
				// wedge.
				setVisibility(GONE);
				mStart = -90.0f;
				mSweep = 0.0f;
				if (progressListener != null){progressListener.onFinish();}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				mSweep += sweepInc;
				invalidate();
			}
		}.start();

	}

	/**
	 * This cancels the running timer, so the listener's onFinish is not called. It must follow a
	 * call to start, because it uses the timer created there.
	 */
	public void stop(){
		countDownTimer.cancel();
		setVisibility(GONE);
		mStart = -90.0f;
		mSweep = 0.0f;
	}

	public interface ProgressListener{
		public void onFinish();
	}
}
