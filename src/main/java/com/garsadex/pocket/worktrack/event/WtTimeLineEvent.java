/*
 * Event holding a type code plus one of two payloads: a list of user timelines or a single
 * location time. Each constructor fills only its own payload and leaves the other null.
 */
package com.garsadex.pocket.worktrack.event;

import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;

import java.util.List;

public class WtTimeLineEvent {

    public WtTimeLineEvent(int type, List<WtUserTimeLineVo> users) {
        this.type = type;
        timeLines = users;
    }

    public WtTimeLineEvent(int type,WtLocationTime location){
        this.type = type;
        this.location = location;
    }

    public int type;
    public List<WtUserTimeLineVo> timeLines;
    public WtLocationTime location;

}
