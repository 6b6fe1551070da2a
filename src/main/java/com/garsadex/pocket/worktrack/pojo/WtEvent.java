/*
 * Turns protobuf work-track events into WtEvent objects and pairs each with a location point close
 * in time. buildEventMap drives the flow: each event goes through fromProto, then findNearestPoint
 * scans the caller's WtPoint list, and the pair is put into a SimpleArrayMap keyed by the event
 * object.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

import com.garsadex.pocket.protobuf.worktrack.PB_WtEvent;

import java.util.List;

public class WtEvent {
    public int type;
    public long time;
    public long lwId;

    /**
     * Returns null, not an empty map, when events is null or empty; a null points list gives every
     * event a null value. WtEvent does not override equals or hashCode, so keys compare by
     * identity and two events with equal fields stay separate entries.
     */
    public static SimpleArrayMap<WtEvent,WtPoint> buildEventMap(List<PB_WtEvent> events, List<WtPoint> points) {
        SimpleArrayMap<WtEvent,WtPoint> eventSimpleArrayMap = null;
        if (events!=null && events.size()>0) {
            eventSimpleArrayMap = new SimpleArrayMap<WtEvent, WtPoint>();
            for (PB_WtEvent e : events) {
                WtEvent event = fromProto(e);
                if(event==null){
                    continue;
                }
                WtPoint nePoint = findNearestPoint(event,points);
                eventSimpleArrayMap.put(event,nePoint);
            }
        }
        return eventSimpleArrayMap;
    }

    //根据事件时间查找距离事件最近的类型为1的定位点
    private static WtPoint findNearestPoint(@NonNull WtEvent event,List<WtPoint> points) {
        // Type 1 events get no point. Only type 1 points are candidates, and the strict comparison
        // keeps the earlier list entry on a tie. For example, an event at time 100 with points at
        // 90 and 110 keeps 90.
        if(points == null || event.type==1){
            return null;
        }
        WtPoint nearestPoint = null;
        for(WtPoint p:points){
            if(p==null || p.type!=1){
                continue;
            }
            if(nearestPoint==null){
                nearestPoint = p;
            } else {
                long dt = Math.abs(event.time - p.time);
                long dnt = Math.abs(event.time-nearestPoint.time);
                if(dt< dnt){
                    nearestPoint = p;
                }
            }
        }
        return nearestPoint;
    }

    public static WtEvent fromProto(PB_WtEvent src) {
        if(src ==null) {
            return null;
        }
        // Each null protobuf field leaves its int or long default of 0.
        WtEvent dst = new WtEvent();
        if(src.type != null) {
            dst.type = src.type;
        }
        if(src.time != null) {
            dst.time = src.time;
        }
        if(src.lw_id != null) {
            dst.lwId = src.lw_id;
        }
        return dst;
    }

    @Override
    public String toString() {
        return "WtEvent{" +
                "type=" + type +
                ", time=" + time +
                ", lwId=" + lwId +
                '}';
    }
}
