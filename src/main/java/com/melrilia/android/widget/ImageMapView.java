/*
 * Shows an image with clickable polygon regions, each tied to a URL. Callers hand in polygons in
 * image coordinates through setPolygonUrls. When the view's size changes, onSizeChanged converts
 * them into view coordinates using ViewUtils.getScaleOffset for the current scale type.
 * onTouchEvent hit-tests a press against those scaled polygons. It remembers the touched polygon
 * while the finger stays within the move tolerance, and on release opens the URL with an
 * ACTION_VIEW intent. While a press is active, only the pressed polygon is outlined with a dashed
 * stroke. Redraws are limited to that polygon's padded bounds.
 */
package com.melrilia.android.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melrilia.activity.R;
import com.melrilia.android.graphics.d2.Polygon2D;
import com.melrilia.android.view.ViewUtils;

/**
 * An image view component that adds image map click areas.
 * <p>
 * While the maps or "hotspots" cannot be set using XML attributes, the
 * {@link #setPolygonUrls(Polygon2DUrl...)} method can be used to provide a list of polygons
 * attached to individual URLs. These URLs will be then be opened when the co-ordinates of a tap or
 * press action are matched with the associated polygon.
 * </p>
 * <p>
 * <strong>NOTE:</strong> This component is for display of images, not the manipulation of them in
 * the view (rotate, scale, etc.). Any action that can change the view's geometry or fit of the
 * image after the setting of the polygons will render the image map incorrect.
 * </p>
 * 
 * @see Polygon2DUrl
 */
public class ImageMapView extends ImageView {

	private static final String CLASS_NAME = ImageMapView.class.getSimpleName();
	
	
	/**
	 * An {@link Polygon2D} object with per-polygon URL attachment, used by an
	 * <code>ImageMapView</code> to open the URL of a touched polygon.
	 */
	public static class Polygon2DUrl implements Polygon2D {
		
		/** Log tag. */
		private static final String CLASS_NAME = Polygon2DUrl.class.getSimpleName();
		
		
		/** The geometric polygon. */
		public Polygon2D polygon;
		/** The URL associated with the polygon. */
		public String url;
		
		
		/**
		 * Creates an empty instance; assigning values is the responsibility of the caller.
		 */
		public Polygon2DUrl() {
			// The polygon stays null until it is assigned, so any delegating method called before
			// then throws a NullPointerException.
			super();
		}
		
		
		/**
		 * Creates an instance assigning both the <code>polygon</code> and <code>URL</code>
		 * properties.
		 * 
		 * @param polygon the geometric polygon.
		 * @param url the URL associated with the polygon.
		 */
		public Polygon2DUrl(Polygon2D polygon, String url) {
			this.polygon = polygon;
			this.url = url;
		}
		
		
		/**
		 * Returns a new instance scaled by the specific scale factors and offset.
		 * 
		 * @param xScale the x scale factor.
		 * @param yScale the y scale factor.
		 * @param xOffset the x offset.
		 * @param yOffset the y offset.
		 * @return the new instance.
		 * 
		 * @see Polygon2D#scale(float, float, float, float)
		 */
		@Override
		public Polygon2DUrl scale(float xScale, float yScale, float xOffset, float yOffset) {
			// Wraps the scaled geometry in a new instance with the same url. The reference polygon
			// is left untouched, so rescaling from the references on every size change never
			// compounds.
			return new Polygon2DUrl(polygon.scale(xScale, yScale, xOffset, yOffset), url);
		}
		
		
		/**
		 * Indicates whether the 2D x/y point is contained within the polygon.
		 * 
		 * @see Polygon2D#contains(float, float)
		 */
		@Override
		public boolean contains(float x, float y) {
			// Hit-testing, bounds and path all delegate to the wrapped geometry; the url plays no
			// part in them.
			return polygon.contains(x, y);
		}
		
		
		/**
		 * Returns the enclosing bounds of the polygon.
		 * 
		 * @see Polygon2D#getBounds()
		 */
		@Override
		public Rect getBounds() {
			return polygon.getBounds();
		}
		
		
		/**
		 * Converts to an Android path object.
		 */
		@Override
		public Path toPath() {
			return polygon.toPath();
		}
		
		
		@Override
		public String toString() {
			return "{" + CLASS_NAME + ": polygon=" + polygon + ", url=" + url + "}";
		}
	} // end Polygon2DUrl
	
	
	/** The index value of the x coordinate in a co-ordinate tuple. */
	private static final int X_INDEX = 0;
	/** The index value of the y coordinate in a co-ordinate tuple. */
	private static final int Y_INDEX = 1;
	
	/** The border/stroke width of the polygon in pixels. */
	private static final int BORDER_WIDTH = 1; // hard-coded
	
	/** The shadow width of the polygon in pixels (actually the shadow diameter). */
	private static final int SHADOW_WIDTH = 1; // hard-coded
	
	/**
	 * The number of border/stroke pixels on all sides from a center stroke. Since this is used for
	 * invalidation, pad with an extra pixel to correct any deviations.
	 */
	private static final int HALF_BORDER_WIDTH =
			(int)Math.ceil(SHADOW_WIDTH / 2.0) + BORDER_WIDTH;
	
	
	/** The polygons associated with URLs representing the image-relative coordinates. */
	private Polygon2DUrl[] referencePolygonUrls;
	/**
	 * The polygons associated with URLs representing the view-relative coordinates scaled from the
	 * image-relative coordinates.
	 */
	private Polygon2DUrl[] scaledPolygonUrls;
	
	/** The paint object to draw. */
	private Paint paint;
	
	
	/** The current event polygon while pressed. */
	private transient Polygon2DUrl downPolygon = null;
	/** The initial x/y coordinates of the press event. */
	private transient float[] downCoordinates = new float[2];
	/** Indicates whether the current event has been handled. */
	private transient boolean isHandledGesture = false;
	
	
	/**
	 * Creates an ImageMapView.
	 * 
	 * @param context the context this is under.
	 */
	public ImageMapView(Context context) {
		super(context);
		// Runs after the super constructor, so getResources() is available to initPaint.
		init(null);
	}
	
	
	/**
	 * Creates an ImageMapView from inflated XML.
	 * 
	 * @param context the context (an Activity) this is inflated under.
	 * @param attrs the attributes.
	 */
	public ImageMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	
	/**
	 * Creates an ImageMapView from inflated XML.
	 * 
	 * @param context the context (an Activity) this is inflated under.
	 * @param attrs the attributes.
	 * @param defStyle the style of this view.
	 */
	public ImageMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	
	/**
	 * Initializes the component. This is a hook method that can be overridden.
	 * 
	 * @param attrs the attributes used to construct this component.
	 */
	protected void init(AttributeSet attrs) {
		initPaint(attrs);
	}
	
	
	/**
	 * Initializes the paint object to be used to draw on the canvas.
	 * 
	 * @param attrs the attributes used to construct this component.
	 */
	protected void initPaint(AttributeSet attrs) {
		// Paint
		Resources res = getResources();
		Paint paint = new Paint();
		// The colours come from app resources, so changing the outline look means editing those
		// resources or overriding initPaint.
		paint.setColor(res.getColor(R.color.White));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(BORDER_WIDTH);
		// Draws 10-pixel dashes separated by 4-pixel gaps, starting at phase 0.
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 4 }, 0));
		// The shadow falls 1 pixel down and to the right. This is why the invalidation area in
		// markPolygonForRedraw is padded beyond the raw polygon bounds.
		paint.setShadowLayer(SHADOW_WIDTH, // radius
				1, // dx
				1, // dy
				res.getColor(R.color.Black));
		
		this.paint = paint;
	} // end initPaint()
	
	
	/**
	 * Sets the polygons to URLs contained within this view. If the image is a dimension larger or
	 * smaller than the view, scaling will have to be done.
	 * <p>
	 * The coordinate space is relative to the <em>image</em>, not the <em>view</em>.
	 * </p>
	 * Note that this method is not thread safe.
	 * 
	 * @param polygonUrls the array of polygons and associated URLs relative to the currently set
	 * image's dimensions. An empty array, <code>null</code>, or a <code>null</code> first
	 * element is ignored and keeps any previously set polygons.
	 */
	public void setPolygonUrls(Polygon2DUrl... polygonUrls) {
		// Concatenating an array prints its identity, not its contents.
		Log.d(CLASS_NAME, "setPolygonUrls(" + polygonUrls + ")");
		
		// Set if we have at least one non-null
		if (polygonUrls != null && polygonUrls.length > 0 && polygonUrls[0] != null) {
			// Stores the caller's array by reference, then rebuilds the touchable, scaled array
			// for the current size, as onSizeChanged does on every later size change.
			this.referencePolygonUrls = polygonUrls;
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
	} // end setPolygonUrls()
	
	
	/**
	 * Triggered when the view component changes its dimensions. This is called by the framework.
	 * 
	 * @param w the new width.
	 * @param h the new height.
	 * @param oldw the old width.
	 * @param oldh the old height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Scale the polygons when the view resizes or gets new polygons
		Drawable drawable = getDrawable();
		// -1 marks a missing drawable or one without an intrinsic size. scalePolygons then falls
		// through to using the reference polygons unscaled.
		int imageWidth = drawable == null ? -1 : drawable.getIntrinsicWidth();
		int imageHeight = drawable == null ? -1 : drawable.getIntrinsicHeight();
		
		// Scale the polygons needed for display/touch
		scalePolygons(getScaleType(), // scale type
				imageWidth,
				imageHeight,
				w, h, // view dimensions
				referencePolygonUrls);
	} // end onSizeChanged()
	
	
	/**
	 * Scales the polygons from image-relative to view-relative coordinates.
	 * 
	 * @param scaleType the view's scale type.
	 * @param referenceWidth the reference (normal) image width.
	 * @param referenceHeight the reference (normal) image height.
	 * @param viewWidth the current view width.
	 * @param viewHeight the current view height.
	 * @param referencePolygonUrls the array of image-relative polygons and associated URLs.
	 * 
	 * @throws UnsupportedOperationException if the scale type is <code>MATRIX</code>.
	 * 
	 * @see ViewUtils#getScaleOffset(ImageView.ScaleType, int, int, int, int)
	 */
	protected void scalePolygons(ImageView.ScaleType scaleType,
			int referenceWidth, int referenceHeight, int viewWidth, int viewHeight,
			Polygon2DUrl... referencePolygonUrls) {
		// Stays null when no polygons are defined, which makes onTouchEvent hand every event to
		// the superclass.
		Polygon2DUrl[] scaledPolygonUrls = null;
		
		// Scale if any defined polygon
		if (referencePolygonUrls != null) {
			int length = referencePolygonUrls.length;
			if (length > 0 && referencePolygonUrls[0] != null) {
				// Image and view dimensions must be positive before calling getScaleOffset,
				// which would throw for them.
				if (referenceWidth > 0 && referenceHeight > 0 && viewWidth > 0 && viewHeight > 0) {
					ViewUtils.ScaleOffset scaleOffset = ViewUtils.getScaleOffset(scaleType,
							referenceWidth, referenceHeight, // image dimensions 
							viewWidth, viewHeight); // view dimensions
					
					// Scale the entire polygons by a single scale
					scaledPolygonUrls = new Polygon2DUrl[length];
					// Every polygon gets the same scale and offset, because they all share one
					// image-to-view mapping.
					for (int i = 0; i < length; i++) {
						scaledPolygonUrls[i] = referencePolygonUrls[i].scale(
								scaleOffset.xScale, // x scale value (i.e. not an array)
								scaleOffset.yScale, // y scale value
								scaleOffset.xOffset, // x offset; again, not an array
								scaleOffset.yOffset); // y offset
					} // end for
				}
				// No dimensions for reference; just copy over
				else {
					// With no image or view size known, image and view coordinates are treated as
					// identical until the next size change.
					scaledPolygonUrls = referencePolygonUrls;
				}
			} // end if
			// No definitions: skip.
		}
		// No definitions: skip.
		
		this.scaledPolygonUrls = scaledPolygonUrls;
	} // end scalePolygons()
	
	
	/**
	 * Overridden drawing method in order to draw image map polygons onto the canvas.
	 * 
	 * @param canvas the canvas object onto which images and text are drawn
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Only the currently pressed polygon is outlined. When no press is active, downPolygon is
		// null, and drawPolygons skips the single null argument.
		super.onDraw(canvas);
		
		// Draw primary polygon
		drawPolygons(canvas, downPolygon);
	} // end onDraw()
	
	
	/**
	 * Draws the outline of the polygons.
	 * 
	 * @param canvas the canvas onto which the polygons will be drawn.
	 * @param polygons all polygons to draw/redraw.
	 */
	protected void drawPolygons(Canvas canvas, Polygon2D... polygons) {
		// At least one polygon and non-null; proceed
		if (polygons.length > 0 && polygons[0] != null) {
			// The field is read once into a local before the loop.
			Paint paint = this.paint;
			
			for (Polygon2D polygon : polygons) {
				// Draw the path onto the canvas using the paint
				canvas.drawPath(polygon.toPath(), paint);
			}
		}
	} // end drawPolygons()
	
	
	/**
	 * Overridden event processing method in order to handle tap/press events matching one of the
	 * image map polygons and open the matching URL.
	 * 
	 * @param event the motion event to handle.
	 * @return whether the event was handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fields are copied into locals. isHandledGesture is written back only at the end, whereas
		// downPolygon is written back as soon as it changes.
		boolean isHandled = false;
		Polygon2DUrl[] scaledPolygonUrls = this.scaledPolygonUrls;
		float[] downCoordinates = this.downCoordinates;
		Polygon2DUrl downPolygon = this.downPolygon;
		boolean isHandledGesture = this.isHandledGesture;
		
		// Only handle if there are polygonUrl assigned
		if (scaledPolygonUrls != null) {
			// Note that in a single touch environment (non-gesture), the x/y are
			// already device-relative to the view, so we don't need to convert anything.
			float x = event.getX();
			// These are view-relative coordinates, matching the scaled polygons rather than the
			// image-space references.
			float y = event.getY();
			
			Log.v(CLASS_NAME, "Action (" + event.getAction() + "); Touch (" + x + ", " + y +
					")");
			
			// Handle event
			switch (event.getAction()) {
				// Preserve the initial down event for later action
				case MotionEvent.ACTION_DOWN:
					// A new press starts unhandled until it hits a polygon.
					isHandledGesture = false;
					// Attempt to find a polygon touched first
					for (Polygon2DUrl polygonUrl : scaledPolygonUrls) {
						// The first containing polygon in array order wins when polygons overlap.
						if (polygonUrl.contains(x, y)) {
							downPolygon = polygonUrl; 
							// Set on the field immediately because onDraw, triggered by the
							// invalidation just below, reads this.downPolygon rather than the
							// local copy.
							this.downPolygon = downPolygon; 
							downCoordinates[X_INDEX] = x;
							downCoordinates[Y_INDEX] = y;
							isHandledGesture = true;
							
							// Redraw
							markPolygonForRedraw(downPolygon);
							// Stops the search so that only one polygon is tracked per press.
							break;
						}
					}
					break;
					
				// Retrieve the down event for processing the up event
				case MotionEvent.ACTION_UP:
					// A release counts only if the press started inside a polygon and did not
					// drift beyond the move tolerance.
					if (isHandledGesture && downPolygon != null) {
						// Open the URL intent
						try {
							// A null url makes Uri.parse throw NullPointerException, and a URL no
							// activity can open throws ActivityNotFoundException. Both are caught
							// and logged below.
							getContext().startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(downPolygon.url)));
						}
						// Fail silently to app? Nah, for troubleshooting only.
						catch (NullPointerException e) {
							Log.w(CLASS_NAME, "Error performing image map click action", e);
						}
						// Note that this is not a security exception.
						catch (ActivityNotFoundException e) {
							Log.w(CLASS_NAME, "Error performing image map click action", e);
						}
						// Cleanup no matter what
						finally {
							// Redraw
							markPolygonForRedraw(downPolygon);
							// Runs even when launching fails, so the outline is always erased.
							// clearDownEvent nulls the field before the deferred redraw calls
							// onDraw.
							clearDownEvent();
						}
					}
					break;
					
				// Stale and cancelled events are processed separately - basically cancelled
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
				default:
					// Every action not matched by another label lands here and ends the gesture.
					// The ACTION_MOVE label after it is still reached directly, because switch
					// jumps to matching labels regardless of their order.
					isHandledGesture = false;
					
					// Redraw and cleanup
					markPolygonForRedraw(downPolygon);
					clearDownEvent();
					break;
					
				// Continue to handle gesture as long as touch doesn't drift too far
				case MotionEvent.ACTION_MOVE:
					if (isHandledGesture) {
						// Stop processing if too far
						if (ViewUtils.isMove(downCoordinates[X_INDEX], downCoordinates[Y_INDEX],
								event.getX(), event.getY())) {
							// The finger moved more than 20 pixels on some axis since the press,
							// so this is treated as a drag rather than a tap.
							isHandledGesture = false;
						}
						// Within tolerance
						else {
							isHandledGesture = true;
						}
						
						// Non-handled gesture - end the current event
						if (!isHandledGesture) {
							// Redraw and cleanup
							markPolygonForRedraw(downPolygon);
							// Ending the gesture here means a later ACTION_UP will not open the
							// URL.
							clearDownEvent();
						}
					}
					break;
			} // end switch
			
			// The result reflects the gesture flag after this event, not whether a polygon was hit
			// by this particular event.
			isHandled = isHandledGesture;
			
			// Update as necessary
			this.isHandledGesture = isHandledGesture;
		} // end if
		// Nothing set; allow other processes to handle event
		else {
			// Without scaled polygons the view behaves like a plain ImageView for touch.
			isHandled = super.onTouchEvent(event);
		}
		
		return isHandled;
	} // end onTouchEvent()
	
	
	/**
	 * Invalidates the polygon's bounds, padded by the border width, so that it's redrawn.
	 * 
	 * @param polygon the polygon to redraw.
	 */
	protected void markPolygonForRedraw(Polygon2D polygon) {
		if (polygon != null) {
			// Pads the bounds so the stroke and offset shadow drawn outside the raw polygon bounds
			// are repainted too. adjust changes the Rect returned by getBounds in place.
			invalidate(ViewUtils.adjust(polygon.getBounds(), HALF_BORDER_WIDTH));
		}
	}
	
	
	/**
	 * Clears all members associated with the down event.
	 */
	protected void clearDownEvent() {
		// Only the polygon is cleared. The down coordinates are left as they are and are
		// overwritten on the next press that hits a polygon, while onTouchEvent manages the
		// gesture flag itself.
		downPolygon = null;
	}
} // end ImageMapView
