/*
 * A translate animation whose end points can be changed between runs, so AnimatedWall can reuse
 * one animation for every hop of its scanner. setTranslate takes the same arguments as the
 * constructor; the new values are resolved against the view's and the parent's size the next time
 * the animation starts.
 */
package com.melrilia.view;

import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;

public class MyTranslate extends TranslateAnimation {

    private int fromXType, toXType, fromYType, toYType;
    private float fromXValue, toXValue, fromYValue, toYValue;
    private float fromX, toX, fromY, toY;

    public MyTranslate(int fromXType, float fromXValue, int toXType, float toXValue,
            int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        setTranslate(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }

    public void setTranslate(int fromXType, float fromXValue, int toXType, float toXValue,
            int fromYType, float fromYValue, int toYType, float toYValue) {
        this.fromXType = fromXType;
        this.fromXValue = fromXValue;
        this.toXType = toXType;
        this.toXValue = toXValue;
        this.fromYType = fromYType;
        this.fromYValue = fromYValue;
        this.toYType = toYType;
        this.toYValue = toYValue;
        // reset clears the initialized state, so the view resolves the new values on the next start.
        reset();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        toX = resolveSize(toXType, toXValue, width, parentWidth);
        fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        toY = resolveSize(toYType, toYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(fromX + (toX - fromX) * interpolatedTime,
                fromY + (toY - fromY) * interpolatedTime);
    }
}
