package com.melrilia.android.graphics.d2;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * A polygon consisting of one or more vertices in a 2D space.
 * 
 */
public interface Polygon2D {
   
   /**
    * Tests if a specified coordinate is inside the boundary of this
    * <code>Polygon2D</code>.
    * 
    * @param x
    *           the specified x coordinate
    * @param y
    *           the specified y coordinate
    * @return <code>true</code> if the point defined by that x and y coordinate
    *         is within the boundary of this polygon, otherwise
    *         <code>false</code>
    */
   boolean contains(float x, float y);
   
   /**
    * Returns a rectangular boundary that encapsulates the extremities of this
    * polygon.
    * 
    * @return a rectangular boundary
    */
   Rect getBounds();
   
   /**
    * Scale this polygon by the specified scale factors and add a translation
    * offset.
    * 
    * @param <P>
    *           the type of the scaled polygon
    * @param xScale
    *           the factor by which to scale the x coordinates
    * @param yScale
    *           the factor by which to scale the y coordinates
    * @param xOffset
    *           the offset by which to translate the x coordinates
    * @param yOffset
    *           the offset by which to translate the y coordinates
    * @return a scaled polygon
    */
   <P extends Polygon2D> P scale(float xScale, float yScale, float xOffset,
         float yOffset);
   
   /**
    * Returns a {@link Path} representation of this polygon.
    * 
    * @return a {@link Path} representation of this polygon.
    */
   Path toPath();
   
}
