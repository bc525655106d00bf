/*
 * Provides static helpers for view geometry: growing or shrinking a Rect in place, deciding
 * whether a touch has drifted beyond a fixed pixel tolerance, and converting image coordinates
 * into view coordinates for an ImageView scale type. The ScaleOffset holder carries the result of
 * getScaleOffset. A point (x, y) in image space maps to view space as (x * xScale + xOffset, y *
 * yScale + yOffset). All state is per call, so the methods can be used in any order.
 */
package com.melrilia.android.view;

import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Class containing utility methods for view-related tasks.
 */
public class ViewUtils {

	/**
	 * Holder of a scale and offset x/y values.
	 */
	public static class ScaleOffset {
	
		/** Log tag. */
		private static final String CLASS_NAME = ScaleOffset.class.getSimpleName();
		
		
		/** The x scale value. */
		public float xScale = 1.0f;
		
		/** The y scale value. */
		public float yScale = 1.0f;
		
		/** The x offset value. */
		public float xOffset;
		
		/** The y offset value. */
		public float yOffset;
		
		
		@Override
		public String toString() {
			// The output is for logging only; nothing in the shown code parses it back.
			return "{" + CLASS_NAME + ": xScale=" + xScale + ", yScale=" + yScale +
					", xOffset=" + xOffset + ", yOffset=" + yOffset + "}";
		}
	} // end ScaleOffset
	
	
	/** Movement sensitivity factor. */
	private static final int MOVE_SENSITIVITY = 20;
	
	
	/**
	 * Adjusts the rectangle's bounds by adding (in pixels) the specified amount when subtracted
	 * from the left and top and added to the right and bottom. Negative values indicate a shrink;
	 * positive values indicate a growth.
	 * <p>
	 * This is a shortcut for calling {@link #adjust(Rect, int, int)} with delta values equal.
	 * </p>
	 * 
	 * @param rect the rectangle to adjust.
	 * @param pixels the number of pixels to adjust the rectangle.
	 * @return the passed-in rectangle.
	 */
	public static Rect adjust(Rect rect, int pixels) {
		// Grows or shrinks both axes by the same amount, so the width and height each change by 2
		// * pixels.
		return adjust(rect, pixels, pixels);
	}
	
	
	/**
	 * Adjusts the rectangle's bounds by adding (in pixels) the specified deltas when subtracted
	 * from the left and top and added to the right and bottom. Negative values indicate a shrink;
	 * positive values indicate a growth.
	 * 
	 * @param rect the rectangle to adjust.
	 * @param deltaX the number of pixels to adjust the width.
	 * @param deltaY the number of pixels to adjust the height.
	 * @return the passed-in rectangle.
	 */
	public static Rect adjust(Rect rect, int deltaX, int deltaY) {
		// Mutates the passed rectangle rather than copying it. For example, Rect(10, 10, 50, 50)
		// adjusted by (3, 3) becomes (7, 7, 53, 53). A large negative delta can leave left greater
		// than right, and nothing here checks for that.
		rect.left -= deltaX;
		rect.top -= deltaY;
		rect.right += deltaX;
		rect.bottom += deltaY;
		
		// Returning the same instance lets callers pass the result straight on, as in
		// invalidate(adjust(bounds, n)).
		return rect;
	}
	
	
	/**
	 * Indicates whether the motion event between an origin and end point has occurred outside a
	 * certain margin of tolerance.
	 * 
	 * @param x0 the starting x position.
	 * @param y0 the starting y position.
	 * @param x1 the ending x position.
	 * @param y1 the ending y position.
	 * @return <code>true</code> if the distance between the two points exceeds the threshold;
	 * otherwise <code>false</code>.
	 */
	public static boolean isMove(float x0, float y0, float x1, float y1) {
		// Each axis is tested on its own, not by straight-line distance, and the threshold is
		// strictly greater than 20. A drift from (0,0) to (15,15) is about 21.2 pixels diagonally
		// yet is not a move, while (0,0) to (21,0) is.
		if (Math.abs(x1 - x0) > MOVE_SENSITIVITY) {
			return true;
		}
		if (Math.abs(y1 - y0) > MOVE_SENSITIVITY) {
			return true;
		}
		
		// Both axes stayed within 20 pixels, so the touch still counts as stationary.
		return false;
	} // end isMove()
	
	
	/**
	 * Determines x and y scale and offset values between the image and view coordinate spaces using
	 * the specified scale type, image, and view.
	 * <p>
	 * Note that all of the scale types <i>except</i> {@link ImageView.ScaleType#MATRIX matrix} will
	 * be handled by this method.
	 * </p>
	 * 
	 * @param scaleType the scale type.
	 * @param imageWidth the bitmap image's width.
	 * @param imageHeight the bitmap image's height.
	 * @param viewWidth the view's width.
	 * @param viewHeight the view's height.
	 * @return the scale and offset values.
	 * 
	 * @throws IllegalArgumentException if any of the image's or view's dimensions is not a
	 * positive value.
	 * @throws UnsupportedOperationException if the scale type is <code>MATRIX</code>.
	 * 
	 * @see ImageView.ScaleType
	 * @see ScaleOffset
	 */
	public static ScaleOffset getScaleOffset(ImageView.ScaleType scaleType,
			int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
		// Validate
		if (imageWidth <= 0 || imageHeight <= 0) {
			// Rejecting non-positive sizes guarantees that the raw ratios below are finite and
			// positive.
			throw new IllegalArgumentException("Invalid image dimensions (" + imageWidth +
					"," + imageHeight + ")");
		}
		if (viewWidth <= 0 || viewHeight <= 0) {
			throw new IllegalArgumentException("Invalid view dimensions (" + viewWidth +
					"," + viewHeight + ")");
		}
		
		// Initialize
		ScaleOffset scaleOffset = new ScaleOffset();
		float imageWidthF = imageWidth;
		float imageHeightF = imageHeight;
		float viewWidthF = viewWidth;
		float viewHeightF = viewHeight;
		// These are the factors that would stretch the image exactly onto the view on each axis.
		// For example, a 200x100 image in a 100x100 view gives xScaleRaw 0.5 and yScaleRaw 1.0.
		float xScaleRaw = viewWidthF / imageWidthF;
		float yScaleRaw = viewHeightF / imageHeightF;
		
		// Calculate based on scale type
		switch (scaleType) {
			case CENTER:
			case CENTER_CROP:
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_END:
			case FIT_START:
				// This stays 1 for CENTER and for any CENTER_INSIDE image that needs no
				// resizing.
				float xyScale = 1.0f;
				
				// Calculate base xy scale
				switch (scaleType) {
					case CENTER:
					case CENTER_CROP:
					case CENTER_INSIDE:
						// Only CENTER_CROP and CENTER_INSIDE reach the inner switch. CENTER drops
						// to the default branch and keeps a scale of 1.
						switch (scaleType) {
							case CENTER_CROP:
							case CENTER_INSIDE:
								switch (scaleType) {
									// Neither enlarge nor shrink image
									case CENTER:
										break;
									// Scale image only if too big, in order to fit image inside view
									case CENTER_INSIDE:
										// Don't shrink beyond mininum scale
										if (imageWidth > viewWidth || imageHeight > viewHeight) {
											// With a 200x100 image in a 100x100 view, min(0.5,
											// 1.0) = 0.5 gives 100x50, which fits inside the view.
											xyScale = Math.min(xScaleRaw, yScaleRaw);
										}
										break;
									// Scale image up or down, in order to fit view inside image
									case CENTER_CROP:
										// With a 50x100 image in a 100x100 view, max(2.0, 1.0) = 2.0 gives
										// 100x200, which covers the whole view; a 400x200 image gives
										// max(0.25, 0.5) = 0.5, so 200x100.
										xyScale = Math.max(xScaleRaw, yScaleRaw);
										break;
								} // end switch
								break;
							// No scaling inside this scale type.
							default:
								break;
						} // end switch
						break;
					// Scale image to fit inside or outside view image
					case FIT_CENTER:
					case FIT_END:
					case FIT_START:
						// The smaller ratio makes the whole image fit, touching the view on at
						// least one axis; unlike CENTER_INSIDE, it also enlarges small images.
						xyScale = Math.min(xScaleRaw, yScaleRaw);
						break;
					// No scaling at all.
					default:
						break;
				} // end switch
				
				float xyScaledImageWidth = xyScale * imageWidthF;
				float xyScaledImageHeight = xyScale * imageHeightF;
				
				// One uniform factor is used, so the image's aspect ratio is preserved in every
				// branch of this case.
				scaleOffset.xScale = xyScale;
				scaleOffset.yScale = xyScale;
				
				// Calculate offsets
				switch (scaleType) {
					case CENTER:
					case CENTER_CROP:
					case CENTER_INSIDE:
					case FIT_CENTER:
						// Centres the scaled image. In the CENTER_INSIDE example above this gives
						// (0, 25). The offsets go negative when the image overflows the view, as
						// in the CENTER_CROP example, which gives (0, -50).
						scaleOffset.xOffset = (viewWidthF - xyScaledImageWidth) / 2;
						scaleOffset.yOffset = (viewHeightF - xyScaledImageHeight) / 2;
						break;
					case FIT_END:
						// Pushes the scaled image against the right and bottom edges, taking up
						// the whole leftover space.
						scaleOffset.xOffset = viewWidthF - xyScaledImageWidth;
						scaleOffset.yOffset = viewHeightF - xyScaledImageHeight;
						break;
					// Leave top-left where it is: at origin.
					default:
						// FIT_START reaches this branch and keeps zero offsets, anchoring the
						// image at the top-left.
						break;
				} // end switch
				
				break;
			
			// Last but not least
			case FIT_XY:
				// Each axis is stretched independently, so the aspect ratio can change. The
				// offsets stay 0 because the image fills the view exactly.
				scaleOffset.xScale = xScaleRaw;
				scaleOffset.yScale = yScaleRaw;
				break;
				
			// Unsupported scale type
			default:
				// MATRIX, and any other value not listed above, ends here.
				throw new UnsupportedOperationException("Unsupported scale type: " + scaleType);
		} // end switch
		
		return scaleOffset;
	} // end getScaleOffset()
	
	
	/**
	 * Hidden constructor for static utility classes.
	 */
	private ViewUtils() {
		// Nothing to initialize.
	}
}
