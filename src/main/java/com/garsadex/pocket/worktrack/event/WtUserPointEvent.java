/*
 * Event wrapping one user point, which OnlineFragment receives to focus that user's map marker.
 */
package com.garsadex.pocket.worktrack.event;

import com.garsadex.pocket.worktrack.vo.WtUserPointVo;

/**
 * 看一个人的轨迹
  */
public class WtUserPointEvent {

    public WtUserPointEvent(WtUserPointVo point) {

        this.point = point;
    }

    public WtUserPointVo getPoint() {
        return point;
    }

    private WtUserPointVo point;

}
