/*
 * Converts work reports between the local WrkReport model and the protobuf PB_WorkReport message,
 * with nested forms and attachments converted along the way. A null input gives a null output at
 * every level, and a list is converted element by element in the same order. Reports built from
 * protobuf are marked as sent successfully, because they come from the server. It also builds the
 * id-and-version pairs that a notify list request sends, from either view objects or reports.
 */
package com.garsadex.pocket.workreport.data;

import android.text.TextUtils;

import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.protobuf.PB_Form;
import com.garsadex.pocket.protobuf.PB_WRNotifyGetListReq;
import com.garsadex.pocket.protobuf.PB_WorkReport;
import com.garsadex.pocket.workreport.pojo.FormData;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.vo.WrkReportVo;

import java.util.ArrayList;
import java.util.List;

public class WrkReportConverter {
    /**
     * Returns null for a null report. serverId is copied only when positive, so a report not yet
     * on the server leaves work_report_id unset. The type is sent as the enum ordinal, so a round
     * trip through fromPbWorkReport holds only while DAILY, WEEKLY and MONTHLY stay declared as
     * ordinals 0, 1 and 2.
     */
    public static PB_WorkReport toPbWorkReport(WrkReport report) {
        PB_WorkReport pb = null;
        if (report != null) {
            pb = new PB_WorkReport();
            pb.create_time = report.createdTime;
            if (report.serverId > 0) {
                pb.work_report_id = report.serverId;
            }
            if (report.content != null) {
                pb.content = report.content;
            }

            if (report.attachments != null) {
                pb.attrs = AttachmentConverter.toPbAttachments(report.attachments);
            }

            if (report.reportType != null) {
                pb.type = report.reportType.ordinal();
            }

            pb.wrdate = report.reportDate;

            pb.gid = report.departId;

            // createdBy must hold a decimal number here; Long.parseLong throws
            // NumberFormatException for any other non-empty text, while an empty or null value
            // leaves create_pid unset.
            if (!TextUtils.isEmpty(report.createdBy)) {
                pb.create_pid = Long.parseLong(report.createdBy);
            }
            // A null formDataList gives null forms, and an empty one gives an empty list.
            pb.forms = toPbForms(report.formDataList);
        }
        return pb;
    }

    /**
     * Each optional protobuf field is copied only when present, so absent fields keep the defaults
     * of a new WrkReport. A type outside 0 to 2 leaves reportType unset. create_pid becomes its
     * decimal string, so 42 becomes "42".
     */
    public static WrkReport fromPbWorkReport(PB_WorkReport pb) {
        WrkReport localReport = null;
        if (pb == null) {
            return null;
        }
        localReport = new WrkReport();

        if (pb.work_report_id != null) {
            localReport.serverId = pb.work_report_id;
        }
        if (pb.content != null) {
            localReport.content = pb.content;
        }

        if (pb.attrs != null) {
            localReport.attachments = AttachmentConverter.fromPbAttachments(pb.attrs);
        }

        if (pb.type != null) {
            if (pb.type == 0) {
                localReport.reportType = WrkReport.ReportType.DAILY;
            } else if (pb.type == 1) {
                localReport.reportType = WrkReport.ReportType.WEEKLY;
            } else if (pb.type == 2) {
                localReport.reportType = WrkReport.ReportType.MONTHLY;
            }
        }

        if (pb.gid != null) {
            localReport.departId = pb.gid;
        }

        if (pb.wrdate != null) {
            localReport.reportDate = pb.wrdate;
        }


        if (pb.create_time != null) {
            localReport.createdTime = pb.create_time;
        }

        if (pb.create_pid != null) {
            localReport.createdBy = String.valueOf(pb.create_pid);
        }

        if (pb.version != null) {
            localReport.version = pb.version;
        }


        //以上是服务端带回来的数据，都是发送成功的
        localReport.sendStatus = SendStatus.SUCCESS;


        // Done last so that forms are set even when every optional field above was absent.
        localReport.formDataList = fromPbForms(pb.forms);
        return localReport;
    }

    /**
     * Returns null for a null list and an empty list for an empty one; each element goes through
     * fromPbWorkReport, so a null element becomes a null entry.
     */
    public static List<WrkReport> fromPbWorkReportList(List<PB_WorkReport> pbs) {
        List<WrkReport> reports = null;
        if (pbs != null) {
            reports = new ArrayList<WrkReport>();
            for (PB_WorkReport pbWR : pbs) {
                reports.add(fromPbWorkReport(pbWR));
            }
        }
        return reports;
    }


    /**
     * Copies each form's content and converts its attachments; a null list gives null and an empty
     * list gives an empty result.
     */
    private static List<FormData> fromPbForms(List<PB_Form> formsList) {
        List<FormData> result = null;
        if (formsList == null) {
            return result;
        }
        result = new ArrayList<FormData>();
        for (PB_Form pbF : formsList) {
            FormData formData = new FormData();
            formData.content = pbF.content;
            formData.attachmentList = AttachmentConverter.fromPbAttachments(pbF.attrs);
            result.add(formData);
        }
        return result;
    }

    /**
     * Mirror of fromPbForms: content is copied and attachments are converted, one PB_Form per
     * FormData, in order.
     */
    private static List<PB_Form> toPbForms(List<FormData> forms) {
        List<PB_Form> result = null;
        if (forms == null) {
            return result;
        }
        result = new ArrayList<PB_Form>();
        for (FormData f : forms) {
            PB_Form pb = new PB_Form();
            pb.content = f.content;
            pb.attrs = AttachmentConverter.toPbAttachments(f.attachmentList);
            result.add(pb);
        }
        return result;
    }

    /**
     * Gives one entry per view object, holding its serverId and its version widened to long, in
     * list order; a null list gives null.
     */
    public static List<PB_WRNotifyGetListReq.PB_WRNotifyLocals> toPbNotifyLocals(List<WrkReportVo> locals) {
        List<PB_WRNotifyGetListReq.PB_WRNotifyLocals> result = null;
        if (locals == null) {
            return result;
        }
        result = new ArrayList<PB_WRNotifyGetListReq.PB_WRNotifyLocals>();

        for (WrkReportVo l : locals) {
            PB_WRNotifyGetListReq.PB_WRNotifyLocals local = new PB_WRNotifyGetListReq.PB_WRNotifyLocals();
            local.wrid = l.serverId;
            local.wrver = (long) l.version;
            result.add(local);
        }
        return result;
    }

    /**
     * Same pairing as toPbNotifyLocals, but read from WrkReport objects instead of view objects.
     */
    public static List<PB_WRNotifyGetListReq.PB_WRNotifyLocals> toPbNotifyLocalsFromReports(List<WrkReport> locals) {
        List<PB_WRNotifyGetListReq.PB_WRNotifyLocals> result = null;
        if (locals == null) {
            return result;
        }
        result = new ArrayList<PB_WRNotifyGetListReq.PB_WRNotifyLocals>();

        for (WrkReport l : locals) {
            PB_WRNotifyGetListReq.PB_WRNotifyLocals local = new PB_WRNotifyGetListReq.PB_WRNotifyLocals();
            local.wrid = l.serverId;
            local.wrver = (long) l.version;
            result.add(local);
        }
        return result;
    }
}
