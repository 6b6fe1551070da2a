/*
 * Translates between the app's roster enums and the protobuf enums used on the wire, mostly in
 * matched pairs. Each method is a stateless static lookup: a switch or an if-chain picks the
 * matching constant. Input that matches no branch gives null, or -1 for the int encoder, and does
 * not throw. Switch-based methods dereference their argument, so a null enum throws
 * NullPointerException, while the if-chain methods return null for null. The two apply methods
 * write into a passed message or pojo instead of returning a value.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.protobuf.PB_GroupContralType;
import com.garsadex.pocket.protobuf.PB_GroupNotifyType;
import com.garsadex.pocket.protobuf.PB_GroupType;
import com.garsadex.pocket.protobuf.PB_MailInfo;
import com.garsadex.pocket.protobuf.PB_MailInfo.MailType;
import com.garsadex.pocket.protobuf.PB_PersonContralType;
import com.garsadex.pocket.protobuf.PB_PersonGroupInfoContralType;
import com.garsadex.pocket.protobuf.PB_PersonStatus;
import com.garsadex.pocket.protobuf.PB_Sex;
import com.garsadex.pocket.roster.pojo.ContactGroup.GroupNotifyType;
import com.garsadex.pocket.roster.pojo.EmailType;
import com.garsadex.pocket.roster.pojo.EmailType.EType;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.roster.pojo.WorkStatus;

/**
 * 联系人模块枚举值转换器
 * 
 *
 */
public class ContactEnumMapper {

    /**
     * PART becomes GCT_PART and ALL becomes GCT_ALL; any other scope returns null.
     * GroupContralBuilder uses this result as the op of a group control message.
     */
    public static PB_GroupContralType toProtoGroupContralType(RequestScope rScope) {
        PB_GroupContralType gcType = null;
        switch (rScope) {
            case PART:
                gcType = PB_GroupContralType.GCT_PART;
                break;
            case ALL:
                gcType = PB_GroupContralType.GCT_ALL;
                break;
        }
        return gcType;
    }

    /**
     * Same scope mapping as the group variant, producing the person control type; unmatched scopes
     * return null.
     */
    public static PB_PersonContralType toProtoPersonContralType(RequestScope rScope) {
        PB_PersonContralType pcType = null;
        switch (rScope) {
            case PART:
                pcType = PB_PersonContralType.PCT_PART;
                break;
            case ALL:
                pcType = PB_PersonContralType.PCT_ALL;
                break;
        }
        return pcType;
    }

    /**
     * Same scope mapping again, producing the control type for person group info.
     */
    public static PB_PersonGroupInfoContralType toProtoPersonGroupInfoContralType(RequestScope rScope) {
        PB_PersonGroupInfoContralType infoCType = null;
        switch (rScope) {
            case PART:
                infoCType = PB_PersonGroupInfoContralType.PGICT_PART;
                break;
            case ALL:
                infoCType = PB_PersonGroupInfoContralType.PGICT_ALL;
                break;
        }
        return infoCType;
    }

    /**
     * Only PERSONAL, PUBLIC and ADMIN are encoded, as 0, 1 and 2; any other constant, for example
     * SUBSCRIPTION, keeps the initial -1.
     */
    public static int toPidType(PidType pidType) {
        int type = -1;
        switch (pidType) {
            case PERSONAL:
                type = 0;
                break;
            case PUBLIC:
                type = 1;
                break;
            case ADMIN:
                type = 2;
                break;
        }
        return type;
    }

    /**
     * Decodes 0 to 4, for example 3 gives SUBSCRIPTION; any value outside 0..4 returns null. Only
     * 0..2 round-trip through toPidType, since 3 and 4 have no case in the encoder.
     */
    public static PidType toPidTypeValue(int pidType) {
        PidType type = null;
        switch (pidType) {
            case 0:
                type = PidType.PERSONAL;
                break;
            case 1:
                type = PidType.PUBLIC;
                break;
            case 2:
                type = PidType.ADMIN;
                break;
            case 3:
                type = PidType.SUBSCRIPTION;
                break;
            case 4:
                type = PidType.REPORT;
                break;
        }
        return type;
    }

    /**
     * Only 0 and 1 are mapped; any other state returns null, so callers must handle a null mode.
     */
    public static WebMode toWebLoginState(int state) {
        WebMode loginState = null;
        switch (state) {
            case 0: // 离线
                loginState = WebMode.WEB_OFFLINE;
                break;
            case 1: // 在线
                loginState = WebMode.WEB_ONLINE;
                break;
        }
        return loginState;
    }

    /**
     * MALE and FEMALE map to the proto constants of the same name; any Sex constant not listed
     * returns null.
     */
    public static PB_Sex toProtoSex(Sex sex) {
        PB_Sex protoSex = null;
        switch (sex) {
            case MALE:
                protoSex = PB_Sex.MALE;
                break;
            case FEMALE:
                protoSex = PB_Sex.FEMALE;
                break;
        }
        return protoSex;
    }

    /**
     * Inverse of toProtoSex with the same two cases; any other proto value returns null.
     */
    public static Sex toSex(PB_Sex protoSex) {
        Sex sex = null;
        switch (protoSex) {
            case MALE:
                sex = Sex.MALE;
                break;
            case FEMALE:
                sex = Sex.FEMALE;
                break;
        }
        return sex;
    }

    /**
     * Identity comparisons in an if-chain mean null input returns null instead of throwing. Each
     * of the five statuses maps to its matching proto status, for example LEAVE to LEAVE, and
     * anything else returns null.
     */
    public static PB_PersonStatus toProtoWorkStatus(WorkStatus workStatus) {
        if (workStatus == null) {
            return null;
        } else if (WorkStatus.ON_WORK == workStatus) {
            return PB_PersonStatus.ONWORK;
        } else if (WorkStatus.UN_WORK == workStatus) {
            return PB_PersonStatus.UNWORK;
        } else if (WorkStatus.LEAVE == workStatus) {
            return PB_PersonStatus.LEAVE;
        } else if (WorkStatus.INIT == workStatus) {
            return PB_PersonStatus.INIT;
        }else if(WorkStatus.AUTHED == workStatus){
        	return PB_PersonStatus.AUTHED;
        }else {
            return null;
        }
    }

    /**
     * Inverse of toProtoWorkStatus over the same five pairs, with the same null handling.
     */
    public static WorkStatus toWorkStatus(PB_PersonStatus workStatus) {
        if (workStatus == null) {
            return null;
        } else if (PB_PersonStatus.ONWORK == workStatus) {
            return WorkStatus.ON_WORK;
        } else if (PB_PersonStatus.UNWORK == workStatus) {
            return WorkStatus.UN_WORK;
        } else if (PB_PersonStatus.LEAVE == workStatus) {
            return WorkStatus.LEAVE;
        } else if (PB_PersonStatus.INIT == workStatus) {
            return WorkStatus.INIT;
        }else if(PB_PersonStatus.AUTHED == workStatus){
        	return WorkStatus.AUTHED;
        }
        return null;
    }

    /**
     * Writes the proto mail type into mailInfo.type; an EType with no case leaves the existing
     * value in place. mailInfo must not be null.
     */
    public static void applyMailType(EType type, PB_MailInfo mailInfo) {
        switch (type) {
            case OFTEN:
                mailInfo.type = MailType.OFTEN;
                break;
            case WORK:
                mailInfo.type = MailType.WORK;
                break;
            case PERSON:
                mailInfo.type = MailType.PERSON;
                break;
        }
    }

    /**
     * Mirror of applyMailType: sets email.type, and an unmatched MailType leaves the field
     * unchanged.
     */
    public static void applyEmailType(MailType mailType, EmailType email) {
        switch (mailType) {
            case OFTEN:
                email.type = EType.OFTEN;
                break;
            case WORK:
                email.type = EType.WORK;
                break;
            case PERSON:
                email.type = EType.PERSON;
                break;
        }
    }

    /**
     * Names differ across the two enums: CUSTOMER maps to GT_CUSTOM, AUTHENTICATION to GT_OFFICIAL
     * and IM_GROUP to GT_CHAT. Null or an unlisted type returns null.
     */
    public static PB_GroupType toProtoGroupType(GroupType gt) {
        PB_GroupType pgt = null;
        if (gt == GroupType.CUSTOMER) {
            pgt = PB_GroupType.GT_CUSTOM;
        } else if (gt == GroupType.AUTHENTICATION) {
            pgt = PB_GroupType.GT_OFFICIAL;
        } else if (gt == GroupType.ORGAN) {
            pgt = PB_GroupType.GT_ORGAN;
        } else if (gt == GroupType.IM_GROUP) {
            pgt = PB_GroupType.GT_CHAT;
        } else if (gt == GroupType.JOB_RELATED) {
            pgt = PB_GroupType.GT_JOB_RELATED;
        }
        return pgt;
    }

    /**
     * Inverse of toProtoGroupType over the same five pairs, for example GT_CHAT back to IM_GROUP;
     * anything else returns null.
     */
    public static GroupType toGroupType(PB_GroupType pgt) {
        GroupType gt = null;
        if (pgt == PB_GroupType.GT_CUSTOM) {
            gt = GroupType.CUSTOMER;
        } else if (pgt == PB_GroupType.GT_OFFICIAL) {
            gt = GroupType.AUTHENTICATION;
        } else if (pgt == PB_GroupType.GT_ORGAN) {
            gt = GroupType.ORGAN;
        } else if (pgt == PB_GroupType.GT_CHAT) {
            gt = GroupType.IM_GROUP;
        } else if (pgt == PB_GroupType.GT_JOB_RELATED) {
            gt = GroupType.JOB_RELATED;
        }
        return gt;
    }

    /**
     * Maps the proto push setting to GroupNotifyType; a null argument throws, and an unmatched
     * constant returns null.
     */
    public static GroupNotifyType toGroupNotifyType(PB_GroupNotifyType protoNotifyType) {
        GroupNotifyType notifyType = null;
        switch (protoNotifyType) {
            case GNT_PUSH:
                notifyType = GroupNotifyType.PUSH;
                break;

            case GNT_NO_PUSH:
                notifyType = GroupNotifyType.NO_PUSH;
                break;
        }
        return notifyType;
    }

    /**
     * Reverse of toGroupNotifyType: PUSH to GNT_PUSH and NO_PUSH to GNT_NO_PUSH.
     */
    public static PB_GroupNotifyType toProtoGroupNotifyType(GroupNotifyType groupNotifyType) {
        PB_GroupNotifyType protoNotifyType = null;
        switch (groupNotifyType) {
            case PUSH:
                protoNotifyType = PB_GroupNotifyType.GNT_PUSH;
                break;

            case NO_PUSH:
                protoNotifyType = PB_GroupNotifyType.GNT_NO_PUSH;
                break;
        }
        return protoNotifyType;
    }

}
