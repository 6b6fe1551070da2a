/*
 * Holds a list of attachments together with a separate count field.
 */
package com.garsadex.pocket.common.vo;

import com.garsadex.pocket.common.pojo.Attachment;

import java.util.List;

/**
 * 将表示多个附件的信息聚合在一起
 */
public class AttachmentBundle {
    public int count;
    public List<Attachment> attachments;
}
