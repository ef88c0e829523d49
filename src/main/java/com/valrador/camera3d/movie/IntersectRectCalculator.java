/*
 * Axis-aligned rectangle math on RectZone min and max corners. It provides a plain intersection,
 * an intersection that snaps disjoint ranges to an edge before clipping, and an inclusive point
 * test.
 */
package com.valrador.camera3d.movie;

import android.graphics.PointF;

public class IntersectRectCalculator {

	public static RectZone calculatorIntersectRect(RectZone rz1, RectZone rz2) {
		RectZone re = null;
		if (rz1 == null || rz2 == null)
			return re;

		// Overlap on an axis is [max of mins, min of maxes]; e.g. x ranges [0,10] and [5,20] give
		// [5,10]. Null inputs and disjoint ranges return null, while touching edges give a
		// zero-width rectangle.
		float max_x = Math.min(rz1.max.x, rz2.max.x);
		float min_x = Math.max(rz1.min.x, rz2.min.x);
		
		if(min_x > max_x)
			return re;
		
		float max_y = Math.min(rz1.max.y, rz2.max.y);
		float min_y = Math.max(rz1.min.y, rz2.min.y);
		
		if(min_y > max_y)
			return re;
		
		re = new RectZone();
		re.min = new PointF(min_x, min_y);
		re.max = new PointF(max_x, max_y);
		
		return re;
	}

	public static RectZone calculatorIntersectRect(RectZone rz1, RectZone rz2, RectZone renderRect) {
		float max_x = Math.min(rz1.max.x, rz2.max.x);
		float min_x = Math.max(rz1.min.x, rz2.min.x);
		
		// With no x overlap, the range collapses to a zero-width line at whichever rz2 x edge is
		// nearer rz1.min.x. For example, rz1 [10,20] and rz2 [0,5] pick 5. Ties pick rz2.max.x.
		if(min_x > max_x) {
			float render_max_x = rz2.max.x;
			float render_min_x = rz2.min.x;
			
			if(Math.abs(render_max_x - rz1.min.x) > Math.abs(render_min_x - rz1.min.x)) {
				min_x = render_min_x;
			} else {
				min_x = render_max_x;
			}
			
			max_x = min_x;
		}
		
		float max_y = Math.min(rz1.max.y, rz2.max.y);
		float min_y = Math.max(rz1.min.y, rz2.min.y);
		
		// y is snapped the same way to the rz2 edge nearer rz1.min.y, but ties pick rz2.min.y.
		if(min_y > max_y) {
			float render_max_y = rz2.max.y;
			float render_min_y = rz2.min.y;
			
			if(Math.abs(render_min_y - rz1.min.y) > Math.abs(render_max_y - rz1.min.y)) {
				min_y = render_max_y;
			} else {
				min_y = render_min_y;
			}
			
			max_y = min_y;
		}
		
		RectZone re = new RectZone();
		re.min = new PointF(min_x, min_y);
		re.max = new PointF(max_x, max_y);
		
		// The snapped rectangle is then clipped to renderRect, so the result is null when it lies
		// outside renderRect. rz1 and rz2 must be non-null here.
		return calculatorIntersectRect(re, renderRect);
	}
	
	public static boolean isPointInRect(PointF point, RectZone rect) {
		// Points on the edges count as inside.
		return point.x >= rect.min.x && point.x <= rect.max.x && point.y >= rect.min.y && point.y <= rect.max.y;
	}
}
