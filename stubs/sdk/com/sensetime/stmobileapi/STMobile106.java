// Stand-in for the face-tracking SDK's com.sensetime.stmobileapi.STMobile106: one tracked face, its
// box and its 106 landmark points (only what the client calls).
package com.sensetime.stmobileapi;

import android.graphics.PointF;
import android.graphics.Rect;

public class STMobile106 {

	private final Rect rect;
	private final PointF[] points;

	public STMobile106(Rect rect, PointF[] points) {
		this.rect = rect;
		this.points = points;
	}

	public Rect getRect() {
		return rect;
	}

	public PointF[] getPointsArray() {
		return points;
	}
}
