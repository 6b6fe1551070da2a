/*
 * Static calls that list, upload, modify and delete attachments identified by a module id and a
 * sub id. Each call creates an anonymous ProtoRequest2. Its buildRequest fills a protobuf request,
 * and its onResponse turns the protobuf reply into a success callback. send receives the same
 * command value, a per-operation protocol code and the caller's callback. Optional ids are left
 * unset rather than sent as zero or negative values.
 */
package com.garsadex.pocket.common.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.protobuf.PB_ASDeleteAttachmentReq;
import com.garsadex.pocket.protobuf.PB_ASDeleteAttachmentRsp;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentListReq;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentListRsp;
import com.garsadex.pocket.protobuf.PB_ASModifyAttachmentReq;
import com.garsadex.pocket.protobuf.PB_ASModifyAttachmentRsp;
import com.garsadex.pocket.protobuf.PB_ASUploadAttachmentReq;
import com.garsadex.pocket.protobuf.PB_ASUploadAttachmentRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>附件接口类</p>
 */
public class AttachmentApi {

    /**
     * 根据模块id和subid获取附件列表
     *  @param start_att_id 起始附件id，大于0时才传
     *                      <br/>
     * @param count        获取记录数，小于0时不传
     */
    public static void getAttachmentList(final int moduleId, final long subId, final long start_att_id,
                                         final int count, final Callback callback) {
        new ProtoRequest2<PB_ASGetAttachmentListRsp>() {

            @Override
            public Message buildRequest() {
                // moudle_id is always set; the remaining fields depend on their values.
                PB_ASGetAttachmentListReq req = new PB_ASGetAttachmentListReq();
                req.moudle_id = moduleId;
                // A subId of zero or below leaves the field unset, so it is not sent.
                if (subId > 0) {
                    req.subid = subId;
                }
                // start_att_id follows the same rule: only values above zero are sent.
                if (start_att_id > 0) {
                    req.start_att_id = start_att_id;
                }
                // Zero is still sent as a count; only negative values are left out.
                if (count >= 0){
                    req.count = count;
                }
                return req;
            }

            @Override
            public void onResponse(PB_ASGetAttachmentListRsp value) throws IOException {
                // A null list from the converter is replaced with an empty one, so the callback
                // always gets a non-null list.
                List<Attachment> attList = AttachmentConverter.fromPbAttachments(value.atts);
                if (attList == null) {
                    attList = new ArrayList<Attachment>();
                }
                CallbackUtils.successCallback(callback,attList);
            }
        }.send((short) 73, ProtocolCodes.GET_ATTACHMENT_LIST, callback);
    }

    /**
     * 提交附件
     *
     * @param moduleId moduleId
     * @param subId    subId
     * @param atts     atts
     */
    public static void uploadAttachments(final int moduleId, final long subId, final List<Attachment> atts,
                                         final Callback callback) {
        new ProtoRequest2<PB_ASUploadAttachmentRsp>() {
            @Override
            public Message buildRequest() {
                PB_ASUploadAttachmentReq req = new PB_ASUploadAttachmentReq();
                req.moudle_id = moduleId;
                if (subId > 0) {
                    req.subid = subId;
                }
                // Every attachment in atts is converted to its protobuf form. The reply's
                // attachment list reaches the callback the same way as in getAttachmentList.
                req.atts = AttachmentConverter.toPbAttachments(atts);
                return req;
            }

            @Override
            public void onResponse(PB_ASUploadAttachmentRsp value) throws IOException {
                List<Attachment> attList = AttachmentConverter.fromPbAttachments(value.atts);
                if (attList == null) {
                    attList = new ArrayList<Attachment>();
                }
                CallbackUtils.successCallback(callback,attList);
            }
        }.send((short) 73, ProtocolCodes.UPLOAD_ATTACHMENT, callback);
    }

    /**
     * 修改附件的内容
     *
     * @param att att
     */
    public static void modifyAttachment(final Attachment att, final Callback callback) {
        new ProtoRequest2<PB_ASModifyAttachmentRsp>() {

            @Override
            public Message buildRequest() {
                PB_ASModifyAttachmentReq req = new PB_ASModifyAttachmentReq();
                // Only the attachment itself is sent; no module or sub id goes with it.
                req.att = AttachmentConverter.toPbAttachment(att);
                return req;
            }

            @Override
            public void onResponse(PB_ASModifyAttachmentRsp value)
                    throws IOException {
                // Success carries no data here, unlike the calls that return lists.
                CallbackUtils.successCallback(callback);
            }
        }.send((short) 73,ProtocolCodes.MODIFY_ATTACHMENT,callback);

    }

    /**
     * 删除附件
     *
     * @param moduleId moduleId
     * @param subId    subId
     * @param attIds   attIds
     */
    public static void deleteAttachments(final int moduleId, final long subId, final List<Long> attIds, final Callback callback) {
        new ProtoRequest2<PB_ASDeleteAttachmentRsp>() {
            @Override
            public Message buildRequest() {
                PB_ASDeleteAttachmentReq req = new PB_ASDeleteAttachmentReq();
                req.moudle_id = moduleId;
                if (subId > 0) {
                    req.subid = subId;
                }
                // The id list is passed through as given, with no filtering.
                req.att_ids = attIds;
                return req;
            }

            @Override
            public void onResponse(PB_ASDeleteAttachmentRsp value) throws IOException {
                // As with modify, the reply's fields are not read before success is reported.
                CallbackUtils.successCallback(callback);
            }
        }.send((short) 73, ProtocolCodes.DELETE_ATTACHMENT, callback);

    }

}
