/*
 * Describes a work-attendance group's status: a group id, a protobuf status value, a list of group
 * ids, a result state and a start and end date. The static create method builds a response with
 * state 1 from a Group and a status. equals treats two responses as equal when their group id and
 * status match.
 */
package com.garsadex.pocket.workattendance.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;

/**
 * 获取考勤组状态的返回值
 */
public class WorkAttendanceGroupStatueResponse implements Parcelable {
    // 组ID
    public long groupId;
    // 组状态
    public PB_WaGroupStatus groupStatus;
    // 考勤组列表
    public ArrayList<Long> groupIds = new ArrayList<>();
    //状态 1 为正常返回,-1 为错误返回
    public int state = -1;
    //开始和结束日期
    public long startTime;
    public long endTime;


    public WorkAttendanceGroupStatueResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WorkAttendanceGroupStatueResponse) {
            WorkAttendanceGroupStatueResponse other = (WorkAttendanceGroupStatueResponse) o;
            // Only groupId and groupStatus take part in the comparison, so groupIds, state and the
            // dates are ignored. An object of any other type falls back to Object's identity
            // comparison.
            return other.groupId == groupId
                    && other.groupStatus == groupStatus;
        }
        return super.equals(o);
    }

    /**
     * A null group gives groupId 0. state is set to 1, the value the field comment gives for a
     * normal return, while the no-argument constructor leaves it at -1.
     */
    public static WorkAttendanceGroupStatueResponse create(Group group, PB_WaGroupStatus groupStatus) {
        WorkAttendanceGroupStatueResponse response = new WorkAttendanceGroupStatueResponse();
        response.groupId = group == null ? 0 : group.serverId;
        response.groupStatus = groupStatus;
        response.state = 1;
        return response;
    }

    public static final Creator<WorkAttendanceGroupStatueResponse> CREATOR = new Creator<WorkAttendanceGroupStatueResponse>() {
        @Override
        public WorkAttendanceGroupStatueResponse createFromParcel(
                Parcel in) {
            return null;
        }

        @Override
        public WorkAttendanceGroupStatueResponse[] newArray(
                int size) {
            return null;
        }
    };
}
