// Stand-in for the face-tracking SDK's com.sensetime.stmobileapi.STUtils (only what the client
// calls): turns boxes and points of a width x height frame by a quarter turn, and draws them.
package com.sensetime.stmobileapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

public class STUtils {

	private static final float POINT_RADIUS = 2f;
	private static final float RECT_STROKE = 3f;

	/**
	 * Turns r a quarter turn clockwise: the frame becomes height wide and width tall, and
	 * (x, y) goes to (height - y, x).
	 */
	public static Rect RotateDeg90(Rect r, int width, int height) {
		return new Rect(height - r.bottom, r.left, height - r.top, r.right);
	}

	/**
	 * Turns r three quarter turns clockwise: the frame becomes height wide and width tall, and
	 * (x, y) goes to (y, width - x).
	 */
	public static Rect RotateDeg270(Rect r, int width, int height) {
		return new Rect(r.top, width - r.right, r.bottom, width - r.left);
	}

	public static PointF RotateDeg90(PointF p, int width, int height) {
		return new PointF(height - p.y, p.x);
	}

	public static PointF RotateDeg270(PointF p, int width, int height) {
		return new PointF(p.y, width - p.x);
	}

	/**
	 * Outlines r in a width-wide frame; a front camera's image is mirrored, so the box is too.
	 */
	public static void drawFaceRect(Canvas canvas, Rect r, int width, int height, boolean frontCamera) {
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(RECT_STROKE);
		if (frontCamera) {
			canvas.drawRect(width - r.right, r.top, width - r.left, r.bottom, paint);
		} else {
			canvas.drawRect(r, paint);
		}
	}

	/**
	 * Draws each point as a dot in a width-wide frame, mirrored for a front camera.
	 */
	public static void drawPoints(Canvas canvas, PointF[] points, int width, int height, boolean frontCamera) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		for (PointF p : points) {
			canvas.drawCircle(frontCamera ? width - p.x : p.x, p.y, POINT_RADIUS, paint);
		}
	}
}
