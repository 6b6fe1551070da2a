/*
 * Summarises one process instance: who started it, its state, when it last changed and who
 * approved first. Gson fills the annotated fields. fillFrom instead copies values from a
 * ProcessDetail, adds a fixed 8-hour offset to times, and picks firstApprovalId by walking the
 * approval records. The Parcelable pair writes and reads the nine fields in one fixed order.
 */
package com.garsadex.pocket.workflow.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.LinkedList;

public class ProcessShortInfo implements Parcelable {

    @SerializedName("pid")
    public long processId;

    @SerializedName("name")
    public String name;

    public Contact ownerContact;

    @SerializedName("processInstId")
    public long processInstId;

    @SerializedName("processState")
    public int processState;

    @SerializedName("processName")
    public String processName;

    @SerializedName("processLastUpdateDate")
    public String lastUpdateDate;

    @SerializedName("firstApprovalId")
    public long firstApprovalId;

    public Contact approverContact;

    public ProcessShortInfo() {
    }

    protected ProcessShortInfo(Parcel in) {
        this.processId = in.readLong();
        this.name = in.readString();
        this.ownerContact = in.readParcelable(Contact.class.getClassLoader());
        this.processInstId = in.readLong();
        this.processState = in.readInt();
        this.processName = in.readString();
        this.lastUpdateDate = in.readString();
        this.firstApprovalId = in.readLong();
        this.approverContact = in.readParcelable(Contact.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.processId);
        dest.writeString(this.name);
        dest.writeParcelable(this.ownerContact, flags);
        dest.writeLong(this.processInstId);
        dest.writeInt(this.processState);
        dest.writeString(this.processName);
        dest.writeString(this.lastUpdateDate);
        dest.writeLong(this.firstApprovalId);
        dest.writeParcelable(this.approverContact, flags);
    }

    public static final Parcelable.Creator<ProcessShortInfo> CREATOR = new Parcelable.Creator<ProcessShortInfo>() {

        @Override
        public ProcessShortInfo createFromParcel(Parcel source) {
            return new ProcessShortInfo(source);
        }

        @Override
        public ProcessShortInfo[] newArray(int size) {
            return new ProcessShortInfo[size];
        }
    };

    /**
     * Does nothing for a null detail. Each later step sits in its own try, so a failed time,
     * record or instance-id parse keeps that field's previous value while the remaining steps
     * still run.
     */
    public void fillFrom(ProcessDetail detail) {
        if (detail == null) {
            return;
        }

        processName = detail.processName;
        processState = detail.state;
        // This parse is outside any try. A null or non-numeric userId throws NumberFormatException
        // out of fillFrom, leaving lastUpdateDate, firstApprovalId and processInstId untouched.
        processId = Long.parseLong(detail.userId);
        ownerContact = detail.initiator;
        try {
            if (detail.textInfo != null) {
                // The time is kept as a decimal string of milliseconds. For example, updateTime
                // "1000" gives 1000 + 8 × 3600000 = 28801000, stored as "28801000". A parsed
                // dealTime from the records below replaces this value.
                lastUpdateDate = "" + (Long.parseLong(detail.textInfo.updateTime) + (8 * DateUtils.HOUR_IN_MILLIS));//偏移8小时
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Turns true only after a dealTime parses. The first record whose dealTime is both
        // non-empty and numeric sets lastUpdateDate, and later records are ignored.
        boolean getOtherProcessTime = false;

        try {
            if (detail.approvalRecords != null && detail.approvalRecords.size() > 0) {
                // Reset only when records exist. With no records, firstApprovalId keeps whatever
                // it held before.
                firstApprovalId = -1;
                LinkedList<ApprovalRecordEntity> recordEntities = new LinkedList<>();
                ApprovalRecordEntity entity;
                for (int i = 0; i < detail.approvalRecords.size(); i++) {
                    entity = detail.approvalRecords.get(i);
                    if (!TextUtils.isEmpty(entity.dealTime)) {
                        if (!getOtherProcessTime) {
                            try {
                                lastUpdateDate = "" + (Long.parseLong(entity.dealTime) + (8 * DateUtils.HOUR_IN_MILLIS));//偏移8小时
                                getOtherProcessTime = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // -1 marks a seqNo that failed to parse. A literal "-1" lands in the same
                    // case, and either way the record is not kept.
                    int seq = -1;
                    try {
                        seq = Integer.parseInt(entity.seqNo);
                    }catch (Exception e) {
                       e.printStackTrace();
                    }

                    //跳过驳回、跳转及重复的记录
                    if (!"reject".equals(entity.opinion)
                            && !"jump".equals(entity.opt) && !recordEntities.contains(entity) && seq != -1) {
                        // Duplicates are judged by List.contains, which relies on
                        // ApprovalRecordEntity's equals.
                        recordEntities.addLast(entity);
                    }
                    // This check runs after the record may have been kept, so the record with
                    // seqNo "1" can itself be in the list.
                    if ("1".equals(entity.seqNo)) { // 到序号1为止
                        break;
                    }
                }
                // Takes the uid of the second-to-last kept record. For example, records in the
                // order seqNo 3, 2, 1, none rejected or jumps, give the list [3, 2, 1], so the uid
                // of the seqNo 2 record becomes firstApprovalId. With fewer than two kept records,
                // or a uid that fails to parse, it stays -1.
                if (recordEntities != null && recordEntities.size() >= 2) {
                    firstApprovalId = Long.parseLong(recordEntities.get(recordEntities.size() - 2).uid);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failed parse leaves processInstId as it was.
            processInstId = Long.parseLong(detail.processInstId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
