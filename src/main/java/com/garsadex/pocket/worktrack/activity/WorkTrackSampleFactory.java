/*
 * Builds hand-filled sample timelines as a list of TimelineDetailVo, chosen by an int type code.
 * Type 0 gives one line with two points, each paired with an event. Type 1 gives one line with a
 * single point and event. Types 2 and 6 give one line holding only a time span. Each event is
 * stored in line.events with the point it belongs to as its value.
 */
package com.garsadex.pocket.worktrack.activity;

import com.garsadex.pocket.worktrack.pojo.WtEvent;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.vo.TimelineDetailVo;

import java.util.ArrayList;
import java.util.List;

public class WorkTrackSampleFactory {

    public static List<TimelineDetailVo> buildSampleTrack(int type){
        List<TimelineDetailVo>list=new ArrayList<>();

        if (type ==0){
            //正常
            TimelineDetailVo line=new TimelineDetailVo();
            line.type=0;
            line.interval= 10000;
            line.startTime=0;
            // The end time is in milliseconds: 18*60*60*1000 = 64,800,000, which is 18 hours after
            // startTime 0.
            line.endTime=18*60*60*1000;


            WtPoint point=new WtPoint();
            point.position="广东密密麻麻......";
            line.points.add(point);
            WtEvent event=new WtEvent();
            event.type=1;
            line.events.put(event,point);


            WtPoint point2=new WtPoint();
            point2.position="广东密密麻麻......";
            line.points.add(point2);
            WtEvent event2=new WtEvent();
            event2.type=1;
            line.events.put(event2,point2);

            list.add(line);
        }else if (type ==1){
            //跳跃
            TimelineDetailVo line=new TimelineDetailVo();
            line.type=1;
            line.interval= 4000;

            WtPoint point=new WtPoint();
            point.position="广东密密麻麻";
            line.points.add(point);
            WtEvent event=new WtEvent();
            event.type= 1;
            line.events.put(event,point);
            list.add(line);
        }else if ( type ==2){
            //早上没定位
            TimelineDetailVo line=new TimelineDetailVo();
            line.type=2;
            line.startTime=0;
            // 6*60*60*1000 = 21,600,000 ms, a six-hour span starting at 0.
            line.endTime=6*60*60*1000;
            list.add(line);
        }else if ( type ==6){
            //下线
            TimelineDetailVo line=new TimelineDetailVo();
            line.type=6;
            line.startTime=0;
            line.endTime=6*60*60*1000;
            list.add(line);
        }

        // Any type without a branch, such as 3, 4 or 5, returns an empty list rather than null.
        return list;
    }
}
