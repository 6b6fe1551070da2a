/*
 * Converts subscriptions between the local Subscribe model and the PB_Subscription protocol
 * object, one at a time or as lists. Outgoing objects carry only the fields the server compares.
 * Incoming boxed numbers that are absent become 0, and optional parts left out of the reply leave
 * the Subscribe defaults in place.
 */
package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.protobuf.PB_Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号与协议对象之间的转换
 */
public class SubscribeConverter {

    public static List<PB_Subscription> toPbList(List<Subscribe> subscribes) {
        List<PB_Subscription> pbs = new ArrayList<PB_Subscription>();
        // A null list gives an empty list, and null elements are dropped: [a, null, b] converts to
        // two entries.
        if (subscribes != null) {
            for (Subscribe subscribe : subscribes) {
                if (subscribe != null) {
                    pbs.add(toPb(subscribe));
                }
            }
        }
        return pbs;
    }

    public static List<Subscribe> fromPbList(List<PB_Subscription> pbs) {
        List<Subscribe> subscribes = new ArrayList<Subscribe>();
        if (pbs != null) {
            for (PB_Subscription pb : pbs) {
                if (pb != null) {
                    subscribes.add(fromPb(pb));
                }
            }
        }
        return subscribes;
    }

    /**
     * The server only needs id and version of the local copies to tell what changed.
     */
    public static PB_Subscription toPb(Subscribe subscribe) {
        PB_Subscription pb = new PB_Subscription();
        pb.id = subscribe.subscribeId;
        pb.version = subscribe.version;
        pb.status = subscribe.status;
        pb.sort_id = subscribe.sortId;
        return pb;
    }

    public static Subscribe fromPb(PB_Subscription pb) {
        Subscribe subscribe = new Subscribe();
        // Protocol numbers are boxed and null when absent; unboxing a null would throw
        // NullPointerException, so each one falls back to 0.
        subscribe.subscribeId = pb.id != null ? pb.id : 0;
        subscribe.version = pb.version != null ? pb.version : 0;
        subscribe.status = pb.status != null ? pb.status : 0;
        subscribe.sortId = pb.sort_id != null ? pb.sort_id : 0;
        subscribe.name = pb.name;
        // Only the first logo is kept; an empty or null logo list leaves logo unset.
        if (pb.logos != null && !pb.logos.isEmpty()) {
            subscribe.logo = AttachmentConverter.toAttachment(pb.logos.get(0));
        }
        subscribe.shortDesc = pb.short_des;
        subscribe.longDesc = pb.long_des;
        // Without push_info, pushDisplay and pushFlag keep their Subscribe defaults.
        if (pb.push_info != null) {
            subscribe.pushDisplay = pb.push_info.push_display;
            subscribe.pushFlag = pb.push_info.push_flag != null ? pb.push_info.push_flag : 0;
        }
        if (pb.pictures != null) {
            subscribe.pictures = AttachmentConverter.fromPbAttachments(pb.pictures);
        }
        subscribe.createdTime = pb.create_time != null ? pb.create_time : 0;
        subscribe.updatedTime = pb.modify_time != null ? pb.modify_time : 0;
        subscribe.subscribeTime = pb.sub_time != null ? pb.sub_time : 0;
        subscribe.unsubscribeDesc = pb.unsub_des;
        subscribe.imPid = pb.im_pid != null ? pb.im_pid : 0;
        subscribe.type = pb.type != null ? pb.type : 0;
        return subscribe;
    }
}
