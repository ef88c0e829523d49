package com.valrador.camera3d.movie;

import android.graphics.PointF;

/**
 * An axis-aligned rectangle given by its lower-left corner min and upper-right corner max.
 * Transforms can swap the corners (a negative scale), so adjustAABB puts them back in order.
 */
public class RectZone {
	public PointF min;
	public PointF max;

	public RectZone() {
		min = new PointF();
		max = new PointF();
	}

	public RectZone(float minX, float minY, float maxX, float maxY) {
		min = new PointF(minX, minY);
		max = new PointF(maxX, maxY);
	}

	public RectZone(RectZone rz) {
		min = new PointF(rz.min.x, rz.min.y);
		max = new PointF(rz.max.x, rz.max.y);
	}

	public void adjustAABB() {
		if (min.x > max.x) {
			float t = min.x;
			min.x = max.x;
			max.x = t;
		}
		if (min.y > max.y) {
			float t = min.y;
			min.y = max.y;
			max.y = t;
		}
	}
}
