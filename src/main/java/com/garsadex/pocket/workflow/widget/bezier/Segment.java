/*
 * A mutable pair of start and end points, set together by setEndpoints, which returns this for
 * chaining.
 */
package com.garsadex.pocket.workflow.widget.bezier;

public class Segment {
    public TimedPoint start;
    public TimedPoint end;

    public Segment setEndpoints(TimedPoint startPoint, TimedPoint endPoint) {
        start = startPoint;
        end = endPoint;

        return this;
    }
}
