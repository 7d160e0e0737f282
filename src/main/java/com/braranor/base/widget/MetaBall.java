/*
 * Draws the neck joining two circles as one filled Path. drawMetaBall rejects pairs that can't be
 * joined, then finds two attachment points on each circle from the center line and the blend
 * factor angle2. It links them with two cubic curves whose handles follow the circle tangents, and
 * adds an arc of the first circle. distance, polarToCartesian and vectorLength are the geometry
 * helpers it calls.
 */
package com.braranor.base.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class MetaBall {

	private float maxStretch = 2.0f;
	private float threshold = 0.6f;
	private float viscosity = 0.3f;
	
	private float distance(float[] point1, float[] point2) {
		float distance;
		float xDis;
		float yDis;

		xDis = point1[0] - point2[0];
		yDis = point1[1] - point2[1];

		distance = (float) Math.sqrt(xDis * xDis + yDis * yDis);

		return distance;
	}
	/**
	 * Convert Polar Coordinate to Descartes Coordinate
	 */
	private float[] polarToCartesian(float theta, float len) {
		float x = (float) (Math.cos(theta) * len);
		float y = (float) (Math.sin(theta) * len);
		return new float[] {x,y};
	}
	/**
	 * @param x1 x of the first circle
	 * @param y1 y of the first circle
	 * @param r1 r of the first circle
	 * @param x2 x of the second circle
	 * @param y2 y of the second circle
	 * @param r2 r of the second circle
	 */
	public void drawMetaBall(Canvas canvas, int x1, int y1, int r1, int x2, int y2, int r2, Paint paint, float angle2, float mMaxLen, float stickyMaxDis) {
		
		RectF ball1 = new RectF();
		ball1.left = x1 - r1;
		ball1.top = y1 - r1;
		ball1.right = ball1.left + 2 * r1;
		ball1.bottom = ball1.top + 2 * r1;

		RectF ball2 = new RectF();
		ball2.left = x2 - r2;
		ball2.top = y2 - r2;
		ball2.right = ball2.left + 2 * r2;
		ball2.bottom = ball2.top + 2 * r2;

		float[] centerA = new float[] { ball1.centerX(), ball1.centerY() };
		float[] centerB = new float[] { ball2.centerX(), ball2.centerY() };
		float distance = distance(centerA, centerB);
		float radiusA = ball1.width() / 2;
		float radiusB = ball2.width() / 2;

		// Passing these checks means distance exceeds |radiusA - radiusB| and is positive, which
		// keeps the divisions and acos((radiusA - radiusB) / distance) defined.
		if ((radiusA == 0 || radiusB == 0) ||//one of the circle's radius is 0
				(distance > stickyMaxDis)||//distance between two circle is too long
				(distance <= Math.abs(radiusA - radiusB)) //one radius contains the other
				) {
			return;
		}

		float maxDistance = radiusA + radiusB;
		float u1 = 0, u2 = 0; // angles
		// For overlapping circles, law-of-cosines angles reach the intersection points. With radii
		// 10 and 10 at distance 10, u1_cos = 100 / 200 = 0.5, giving 60 degrees. Circles that are
		// apart keep 0.
		if (distance < maxDistance) {
			float u1_cos = (radiusA * radiusA + distance * distance - radiusB * radiusB) 
					/ (2 * radiusA * distance);
			float u2_cos = (radiusB * radiusB + distance * distance - radiusA * radiusA) 
					/ (2 * radiusB * distance);
			u1 = (float) Math.acos(u1_cos);
			u2 = (float) Math.acos(u2_cos);
		}
		float[] delta = new float[] { centerB[0] - centerA[0],
				centerB[1] - centerA[1] };
		float baseAngle = (float) Math.atan2(delta[1], delta[0]);
		// Angle of the outer common tangent points from the center line; equal radii give 90
		// degrees.
		float mainAngle = (float) Math
				.acos((radiusA - radiusB) / distance);
		float[] angle1 = new float[2];
		// At angle2 = 0 the points sit at u1 and u2, and at 1 at mainAngle, mirrored around
		// baseAngle. Circle B's angles are measured from baseAngle + PI.
		angle1[0] = baseAngle + u1 + (mainAngle - u1) * angle2;
		angle1[1] = baseAngle - u1 - (mainAngle - u1) * angle2;
		float[] angle2s = new float[2];
		angle2s[0] = (float) (baseAngle + Math.PI - u2 - (Math.PI - u2 - mainAngle) * angle2);
		angle2s[1] = (float) (baseAngle - Math.PI + u2 + (Math.PI - u2 - mainAngle) * angle2);

		float[] p1a = polarToCartesian(angle1[0], radiusA);//右下切点
		float[] p1b = polarToCartesian(angle1[1], radiusA);//左下切点
		float[] p2a = polarToCartesian(angle2s[0], radiusB);//右上切点
		float[] p2b = polarToCartesian(angle2s[1], radiusB);//左上切点
		
		p1a[0] += centerA[0];
		p1a[1] += centerA[1];
		p1b[0] += centerA[0];
		p1b[1] += centerA[1];
		p2a[0] += centerB[0];
		p2a[1] += centerB[1];
		p2b[0] += centerB[0];
		p2b[1] += centerB[1];

		// Max spread distance
		float totalRadius = (radiusA + radiusB);
		// Smaller of angle2 * mMaxLen and the p1a–p2a gap over the summed radii. It is then scaled
		// by min(1, 2 * distance / totalRadius), which is 0.5 for radii 10 and 10 at distance 5.
		float d2Base = Math.min(angle2 * mMaxLen,
				vectorLength(new float[] { p1a[0] - p2a[0], p1a[1] - p2a[1] }) / totalRadius);
		float distanceScale = Math.min(1, 2 * distance / totalRadius);
		d2Base *= distanceScale;
		
		float d1 = d2Base * radiusA; 
		// Radius factors
		float d2 = d2Base * radiusB;

		// Each handle is a quarter turn from its anchor's radius, so it runs along the tangent.
		float[] p1 = polarToCartesian(angle1[0] - (float) Math.PI / 2, d1);
		float[] p2a_temp = polarToCartesian(angle2s[0] + (float) Math.PI / 2, d2);
		float[] p2b_temp = polarToCartesian(angle2s[1] - (float) Math.PI / 2, d2);
		float[] p1b_temp = polarToCartesian(angle1[1] + (float) Math.PI / 2, d1);
		
		// Math.atan yields degrees between -90 and 90; a zero x difference gives Infinity and so
		// 90.
		float temp1 = (p1b[1] - y1) / (p1b[0] - x1);
		float rota1 = (float) Math.toDegrees(Math.atan(temp1));
		
		float temp2 = (p2b[1] - y1) / (p2b[0] - x1);
		float rota2 = (float) Math.toDegrees(Math.atan(temp2));
		
		// Core method: drawPath()
		Path path = new Path();
		path.moveTo(p1a[0], p1a[1]);
		path.cubicTo(p1a[0] + p1[0], p1a[1] + p1[1], p2a[0] + p2a_temp[0], p2a[1]
				+ p2a_temp[1], p2a[0], p2a[1]);
		path.lineTo(p2b[0], p2b[1]);
		path.cubicTo(p2b[0] + p2b_temp[0], p2b[1] + p2b_temp[1], p1b[0] + p1b_temp[0], p1b[1] + p1b_temp[1], p1b[0], p1b[1]);
		float startRota = rota2 > 180 ? rota2 - 90 : rota1 > 180 ? rota1 - 90 : rota1;
		// addArc starts a new contour on circle A; filling treats each contour as closed.
		path.addArc(ball1, startRota - 90, rota2 - 90);
		path.close();
		canvas.drawPath(path, paint);
	}
	private float vectorLength(float[] p) {
		return (float) Math.sqrt(p[0] * p[0] + p[1] * p[1]);
	}

}
