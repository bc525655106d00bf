/*
 * Holds a closed polygon as one flat array of alternating x and y coordinates and answers geometry
 * queries on it. The constructor requires an even length of at least six values; contains uses ray
 * casting, scale builds a new instance from transformed coordinates, getBounds rounds the extremes
 * outward to whole pixels, and toPath joins the vertices in order and closes back to the first.
 * The array passed in is kept as is, so later writes to it by the caller change this polygon.
 */
package com.melrilia.android.graphics.d2;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * Implementation of <code>Polygon</code> that stores the vertex coordinates in
 * an <code>float[]</code>. The actual coordinate array is mutable, but not
 * thread-safe.
 * 
 */
public class Polygon2DImpl implements Polygon2D {
   private static final String CLASS_NAME = Polygon2DImpl.class.getSimpleName();
   
   /**
    * Layout is x0, y0, x1, y1, ...; index 2k is the x and 2k+1 the y of vertex k.
    */
   private float[] vertexCoordinates;
   
   /**
    * Instantiate an implementation of <code>Polygon</code>.
    * 
    * @param vertexCoordinates
    *           the ordered pairs of x and y coordinates of the n vertices that
    *           will form this n-gon, n >= 3.
    */
   public Polygon2DImpl(float... vertexCoordinates) {
      // A null array counts as zero coordinates, so it fails the vertex check below with
      // IllegalArgumentException rather than a NullPointerException.
      int numberOfCoordinates = vertexCoordinates == null
            ? 0
            : vertexCoordinates.length;
      if (numberOfCoordinates % 2 == 1) {
         throw new IllegalArgumentException(
               "Odd number of vertex coordinates (" + numberOfCoordinates + ")");
      }
      // Example: 6 coordinates give 3 vertices, the fewest accepted; 4 coordinates give 2 and are
      // rejected.
      int numberOfVertices = numberOfCoordinates / 2;
      if (numberOfVertices < 3) {
         throw new IllegalArgumentException(
               "Insufficient number of vertices to form a polygon (" +
                     numberOfVertices + ")");
      }
      this.vertexCoordinates = vertexCoordinates;
   }
   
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
   @Override
   public boolean contains(float x, float y) {
      float[] coordinates = vertexCoordinates;
      boolean isContained = false;
      int ix = 0;
      int iy = 1;
      // n is the index of the last vertex's x, so i walks every vertex while j is always the
      // vertex before it, starting at the last one so the first edge closes the ring.
      int n = coordinates.length - 2;
      int jx = n; // initialize to last vertix
      int jy = n + 1;
      final int incr = 2;
      while (ix <= n) {
         float iVertexX = coordinates[ix];
         float iVertexY = coordinates[iy];
         float jVertexX = coordinates[jx];
         float jVertexY = coordinates[jy];
         // Each edge i-j that straddles the horizontal line through y flips the flag when it
         // crosses that line left of x, so an odd count of crossings means inside. Example: square
         // (0,0),(4,0),(4,4),(0,4) and point (2,2): only the edge from (0,0) to (0,4) crosses, at
         // x=0, so one flip gives true. The straddle test ensures the two y values differ, so the
         // division never divides by zero.
         if ((
         // i vertex above y-level, j vertex below y-level
         (iVertexY < y && jVertexY >= y) ||
         // i vertex below y-level, j vertex above y-level
               (jVertexY < y && iVertexY >= y)) &&
         // find the x_intercept on the line segment described by the two
         // vertices at the y-level and check whether such x_intercept is on the
         // left of the test point
               ((y - iVertexY) / (jVertexY - iVertexY)) *
                     (jVertexX - iVertexX) + iVertexX < x) {
            // we have found an x_intercept on the left; switch the flag to form
            // the L-R ray
            isContained = !isContained;
         }
         // The current vertex becomes the previous one for the next edge.
         jx = ix;
         jy = iy;
         ix += incr;
         iy += incr;
      }
      return isContained;
   }
   
   @Override
   public Polygon2DImpl scale(float xScale, float yScale, float xOffset,
         float yOffset) {
      float[] vertices = vertexCoordinates;
      int numberOfCoordinates = vertices.length;
      // A fresh array is filled, leaving this polygon unchanged; the constructor's checks always
      // pass again because the length is the same.
      float[] transformedVertexCoordinates = new float[numberOfCoordinates];
      int ix = 0;
      int iy = 0;
      while (ix < numberOfCoordinates) {
         // Example: vertex (1,2) with scales 2 and 3 and offsets 10 and 20 becomes (12,26).
         transformedVertexCoordinates[ix] = vertices[ix] * xScale + xOffset;
         iy = ix + 1;
         transformedVertexCoordinates[iy] = vertices[iy] * yScale + yOffset;
         ix = iy + 1;
      }
      return new Polygon2DImpl(transformedVertexCoordinates);
   }
   
   @Override
   public Rect getBounds() {
      float[] vertices = vertexCoordinates;
      // Minima start at Integer.MAX_VALUE and maxima at Integer.MIN_VALUE, so the first vertex
      // replaces them all.
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;
      int vertexCoordinateLength = vertices.length;
      for (int ix = 0; ix < vertexCoordinateLength;) {
         float x = vertices[ix++];
         float y = vertices[ix++];
         // Minima are floored and maxima ceiled so the integer rectangle covers every fractional
         // vertex, e.g. x values 1.2 and 3.7 give left 1 and right 4.
         if (x < minX) {
            minX = (int) Math.floor(x);
         }
         if (x > maxX) {
            maxX = (int) Math.ceil(x);
         }
         if (y < minY) {
            minY = (int) Math.floor(y);
         }
         if (y > maxY) {
            maxY = (int) Math.ceil(y);
         }
      }
      return new Rect(minX, minY, maxX, maxY);
   }
   
   @Override
   public Path toPath() {
      float[] vertices = vertexCoordinates;
      Path path = new Path();
      int ix = 0;
      int numberOfCoordinates = vertices.length;
      // Java evaluates arguments left to right, so the two ix++ read x then y; close() adds the
      // last edge back to this first vertex.
      path.moveTo(vertices[ix++], vertices[ix++]);
      while (ix < numberOfCoordinates) {
         path.lineTo(vertices[ix++], vertices[ix++]);
      }
      path.close();
      return path;
   }
   
   @Override
   public String toString() {
      float[] vertices = this.vertexCoordinates;
      int numberOfCoordinates = vertices.length;
      StringBuffer sb = new StringBuffer();
      sb.append("{")
            .append(CLASS_NAME)
            .append("(")
            .append(numberOfCoordinates)
            .append("-gon): ");
      // ix advances by two inside the body, one step per coordinate read.
      for (int ix = 0; ix < numberOfCoordinates;) {
         if (ix != 0) {
            sb.append(", ");
         }
         sb.append("(").append(vertices[ix++]).append(",")
               .append(vertices[ix++]).append(")");
      }
      sb.append("}");
      return sb.toString();
   }
   
}
