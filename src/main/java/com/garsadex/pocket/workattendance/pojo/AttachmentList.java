/*
 * Holds a list of protobuf attachments together with a total count.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.garsadex.pocket.protobuf.PB_Attachment;

import java.util.List;

public class AttachmentList {
    public List<PB_Attachment> attachments;
    public Integer total;
}
