/*
 * Maps sales opportunities and stages between the protobuf messages and the local SalesOpp and
 * SalesStage objects. Only stages are converted outward. Inward conversion copies each field that
 * is set on a PB_SalesChance and keeps SalesOpp's default wherever a field is null.
 */
package com.garsadex.pocket.salesopp.net;

import com.garsadex.pocket.protobuf.PB_SalesChance;
import com.garsadex.pocket.protobuf.PB_SalesChanceFollower;
import com.garsadex.pocket.protobuf.PB_SalesChanceStep;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机及销售阶段在服务器消息与本地对象之间的转换
 */
public class SalesOppConverter {

    /** 销售阶段转为请求中的阶段条件；stage 为 null 时返回 null */
    public static PB_SalesChanceStep toPbStep(SalesStage stage) {
        if (stage == null) {
            return null;
        }
        PB_SalesChanceStep step = new PB_SalesChanceStep();
        step.scstep = stage.type;
        step.name = stage.name;
        step.percentage = stage.percent;
        // isDeleted is sent as 1 or 0.
        step.deleted = stage.isDeleted ? 1 : 0;
        return step;
    }

    public static SalesOpp toSalesOpp(PB_SalesChance c) {
        if (c == null) {
            return null;
        }
        SalesOpp opp = new SalesOpp();
        // Protobuf fields are boxed and may be absent, so each is copied only when set; for
        // example, a message without scprice leaves salePrice at SalesOpp's default.
        if (c.scid != null) {
            opp.serverId = c.scid;
        }
        opp.content = c.scname;
        if (c.scstep != null) {
            opp.salesStep = c.scstep;
        }
        if (c.scdeadline != null) {
            opp.deadline = c.scdeadline;
        }
        if (c.scprice != null) {
            opp.salePrice = c.scprice;
        }
        opp.note = c.scnote;
        if (c.custmid != null) {
            opp.custSid = c.custmid;
        }
        if (c.version != null) {
            // The version is narrowed to int.
            opp.version = c.version.intValue();
        }
        if (c.create_time != null) {
            opp.createdTime = c.create_time;
        }
        if (c.create_pid != null) {
            // Creator and modifier user ids are stored as strings.
            opp.createdBy = String.valueOf(c.create_pid);
        }
        if (c.modify_time != null) {
            opp.updatedTime = c.modify_time;
        }
        if (c.modify_pid != null) {
            opp.updatedBy = String.valueOf(c.modify_pid);
        }
        // A stage is built only when the embedded step has a type, with the same percentage and
        // deleted defaults as SalesOppApi's stage conversion.
        if (c.step_info != null && c.step_info.scstep != null) {
            opp.stage = new SalesStage(c.step_info.scstep, c.step_info.name,
                    c.step_info.percentage == null ? 0 : c.step_info.percentage,
                    c.step_info.deleted != null && c.step_info.deleted != 0);
        }
        // Followers without a pid are dropped and a missing start time becomes 0; when the message
        // has no followers field, followerList is not assigned at all.
        if (c.followers != null) {
            List<SalesOpp.Follower> followers = new ArrayList<SalesOpp.Follower>();
            for (PB_SalesChanceFollower f : c.followers) {
                if (f != null && f.pid != null) {
                    followers.add(new SalesOpp.Follower(f.pid, f.start_time == null ? 0 : f.start_time, null));
                }
            }
            opp.followerList = followers;
        }
        return opp;
    }

    /** 服务器返回的商机列表转为本地对象，跳过空项 */
    public static List<SalesOpp> toSalesOpps(List<PB_SalesChance> chances) {
        List<SalesOpp> result = new ArrayList<SalesOpp>();
        if (chances == null) {
            return result;
        }
        for (PB_SalesChance c : chances) {
            SalesOpp opp = toSalesOpp(c);
            if (opp != null) {
                result.add(opp);
            }
        }
        return result;
    }
}
