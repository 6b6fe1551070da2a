/*
 * A cubic Bézier curve defined by four TimedPoints. setPoints stores the four references and
 * returns this for chaining, and measureLength samples cubicBezier to approximate the arc length.
 */
package com.garsadex.pocket.workflow.widget.bezier;

public class BezierCurve {
    public TimedPoint startPoint;
    public TimedPoint controlPoint1;
    public TimedPoint controlPoint2;
    public TimedPoint endPoint;

    public BezierCurve setPoints(TimedPoint startPoint, TimedPoint controlPoint1, TimedPoint controlPoint2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;

        return this;
    }

    /**
     * Samples t = 0, 0.1, …, 1.0 (11 points) and sums the 10 straight chords between them, so a
     * curved path comes out slightly short; for (0,0), (10,0), (20,0), (30,0), x equals 30t and
     * the result is 30.
     */
    public float measureLength() {
        float length = 0;

        double px = 0, py = 0;

        for (int i = 0; i <= 10; i++) {
            float t = (float) i / 10;
            double x = cubicBezier(t, startPoint.x, controlPoint1.x, controlPoint2.x, endPoint.x);
            double y = cubicBezier(t, startPoint.y, controlPoint1.y, controlPoint2.y, endPoint.y);

            if (i > 0) {
                double xDiff = x - px;
                double yDiff = y - py;

                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }

            px = x;
            py = y;
        }

        return length;
    }

    /**
     * Bernstein form for one coordinate: returns startPoint at t = 0 and endPoint at t = 1.
     */
    public double cubicBezier(float t, float startPoint, float controlPoint1, float controlPoint2, float endPoint) {
        return startPoint * (1.0 - t) * (1.0 - t) * (1.0 - t) + 3.0 * controlPoint1 * (1.0 - t) * (1.0 - t) * t + 3.0 * controlPoint2 * (1.0 - t) * t * t + endPoint * t * t * t;
    }
}
