/*
 * Converts reminder messages between the PB_SdRemindMsg protobuf type and this serializable form,
 * either one at a time or as lists.
 */
package com.garsadex.pocket.schedule.pojo;

import com.garsadex.pocket.protobuf.PB_SdRemindMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 提醒消息
 */
public class ShareMsg implements Serializable {

    /**
     * Fixed value, so Java serialization does not derive a new UID from the class shape.
     */
    private static final long serialVersionUID = 8793502838660577911L;
    /** id */
    public long id;
    /** 文本内容 */
    public String text;
    /** 时间 */
    public long time;

    public static List<ShareMsg> pbTpPoList(List<PB_SdRemindMsg> from) {
        List<ShareMsg> to = null;
        // Null or empty input yields null, not an empty list, and null conversions are left out.
        if (from != null && from.size() > 0) {
            to = new ArrayList<ShareMsg>();
            for (PB_SdRemindMsg msg : from) {
                ShareMsg po = pbToPo(msg);
                if (po != null) {
                    to.add(po);
                }
            }
        }
        return to;
    }

    public static List<PB_SdRemindMsg> poToPbList(List<ShareMsg> from) {
        List<PB_SdRemindMsg> to = null;
        if (from != null && from.size() > 0) {
            to = new ArrayList<PB_SdRemindMsg>();
            for (ShareMsg msg : from) {
                PB_SdRemindMsg pb = poToPb(msg);
                if (pb != null) {
                    to.add(pb);
                }
            }
        }
        return to;
    }

    public static ShareMsg pbToPo(PB_SdRemindMsg from) {
        ShareMsg to = null;
        if (from != null) {
            to = new ShareMsg();
            // A null id or time leaves the field at 0, and text is copied as is, including null.
            if (from.id != null) {
                to.id = from.id;
            }
            to.text = from.text;
            if (from.time != null) {
                to.time = from.time;
            }
        }
        return to;
    }

    public static PB_SdRemindMsg poToPb(ShareMsg from) {
        PB_SdRemindMsg to = null;
        if (from != null) {
            to = new PB_SdRemindMsg();
            // The long fields are boxed here, so the message's id and time are never null.
            to.id = from.id;
            to.text = from.text;
            to.time = from.time;
        }
        return to;
    }
}
