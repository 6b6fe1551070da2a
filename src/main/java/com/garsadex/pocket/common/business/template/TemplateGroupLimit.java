/*
 * Holds one group's limit entry for a template as decoded by TemplateApi, and converts entries
 * into WorkAttendanceGroupStatueResponse objects.
 */
package com.garsadex.pocket.common.business.template;

import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用模板的部门限制信息
 */
public class TemplateGroupLimit {

    public long gid;
    /**
     * 0 未标记，1 他人标记，2 自己标记，3 子部门标记
     */
    public int status;
    public long parentGid;

    @Override
    public String toString() {
        return "ComTemplateGetLimitRsp{" +
                "gid=" + gid +
                ", status=" + status +
                ", parentGid=" + parentGid +
                '}';
    }

    /**
     * Maps gid to groupId and parentGid to startTime. Status codes 0 to 3 map to the matching
     * PB_WaGroupStatus, and any other status leaves groupStatus at the response's default.
     */
    public static WorkAttendanceGroupStatueResponse toResponse(TemplateGroupLimit limit) {
        WorkAttendanceGroupStatueResponse response = new WorkAttendanceGroupStatueResponse();
        response.groupId = limit.gid;
        response.startTime = limit.parentGid;
        switch (limit.status) {
            case 0:
                response.groupStatus = PB_WaGroupStatus.WA_UN_MARK;
                break;
            case 2:
                response.groupStatus = PB_WaGroupStatus.WA_SELF_MARK;
                break;
            case 1:
                response.groupStatus = PB_WaGroupStatus.WA_OTHER_MARK;
                break;
            case 3:
                response.groupStatus = PB_WaGroupStatus.WA_SUB_GROUP_MARK;
                break;
        }
        return response;
    }

    /**
     * Converts each entry in order with toResponse. The list is iterated directly, so it must not
     * be null.
     */
    public static List<WorkAttendanceGroupStatueResponse> toResponses(List<TemplateGroupLimit> limits) {
        List<WorkAttendanceGroupStatueResponse> responses = new ArrayList<WorkAttendanceGroupStatueResponse>();
        for (TemplateGroupLimit limit : limits) {
            responses.add(toResponse(limit));
        }
        return responses;
    }

}
