/*
 * Protobuf enum whose constants carry explicit wire numbers through @ProtoEnum. The PRVLG_OP_
 * group uses 1 to 3 and 27, and the PRVLG_MNG_ group uses 10 to 24 in order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RvlgType {
    @ProtoEnum(1) PRVLG_OP_NOTIFY,
    @ProtoEnum(2) PRVLG_OP_REIMBURSE_EXPORT,
    @ProtoEnum(3) PRVLG_OP_TASK_EXPORT,
    /**
     * Declared fourth but numbered 27, so its Java ordinal of 3 differs from its wire value. Map
     * it by the ProtoEnum number, never by ordinal().
     */
    @ProtoEnum(27) PRVLG_OP_DOMAINSMS,
    @ProtoEnum(10) PRVLG_MNG_ROSTER,
    @ProtoEnum(11) PRVLG_MNG_WORKATD,
    @ProtoEnum(12) PRVLG_MNG_WORKFLOW,
    @ProtoEnum(13) PRVLG_MNG_NOTIFY,
    @ProtoEnum(14) PRVLG_MNG_WORKREPORT,
    @ProtoEnum(15) PRVLG_MNG_CRM,
    @ProtoEnum(16) PRVLG_MNG_CLOUDDISK,
    @ProtoEnum(17) PRVLG_MNG_STORE,
    @ProtoEnum(18) PRVLG_MNG_TASK,
    @ProtoEnum(19) PRVLG_MNG_APP,
    @ProtoEnum(20) PRVLG_MNG_WORKMOMENT,
    @ProtoEnum(21) PRVLG_MNG_REIMBURSE,
    @ProtoEnum(22) PRVLG_MNG_HOMEPAGE,
    @ProtoEnum(23) PRVLG_MNG_SALARY,
    @ProtoEnum(24) PRVLG_MNG_WORKTRACK
}
