/*
 * A mutable 2D point stamped with the wall-clock time of its last set call.
 */
package com.garsadex.pocket.workflow.widget.bezier;

public class TimedPoint {
    public float x;
    public float y;
    public long timestamp;

    public TimedPoint set(float x, float y) {
        this.x = x;
        this.y = y;
        timestamp = System.currentTimeMillis();
        return this;
    }

    public float speedTo(TimedPoint anotherPoint) {
        // Gives pixels per millisecond since anotherPoint, e.g. 10 apart over 5 ms gives 2; zero
        // distance over zero ms yields NaN, which is returned as 0.
        float result = distanceTo(anotherPoint) / (timestamp - anotherPoint.timestamp);
        return result == result ? result : 0;
    }

    public float distanceTo(TimedPoint anotherPoint) {
        return (float) Math.sqrt(Math.pow(anotherPoint.x - x, 2) + Math.pow(anotherPoint.y - y, 2));
    }
}
