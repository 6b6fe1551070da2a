// Stand-in for the company server (not part of the app): its attachment service, server type 73
// (ProtocolCodes GET_ATTACHMENT_LIST, UPLOAD_ATTACHMENT, MODIFY_ATTACHMENT, DELETE_ATTACHMENT;
// the count, AS_GET_ATTACHMENT_COUNT, is CustomerHandlers'). Its one module is 0, the customer
// (PB_ASMoudleName): a customer's attachments are kept with the customer in the Store (its attrs,
// which the customer's own answers carry), each with an id given on upload; the files themselves
// were uploaded through the file operations before. A customer's follower or an administrator
// lists, adds, renames and deletes them; each change raises the customer's version.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_ASDeleteAttachmentReq;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentListReq;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentListRsp;
import com.garsadex.pocket.protobuf.PB_ASModifyAttachmentReq;
import com.garsadex.pocket.protobuf.PB_ASUploadAttachmentReq;
import com.garsadex.pocket.protobuf.PB_ASUploadAttachmentRsp;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_CustmFollowerRecord;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The attachment handlers (customers' attachments). */
final class AttachmentHandlers {

    /** PB_ASMoudleName's one module: the customer. */
    private static final int MODULE_CUSTOMER = 0;

    private final Store store;
    private final Wire wire = new Wire();

    private AttachmentHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final AttachmentHandlers h = new AttachmentHandlers(server.store);
        server.on(ProtocolCodes.GET_ATTACHMENT_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_ASGetAttachmentListReq.class)));
        server.on(ProtocolCodes.UPLOAD_ATTACHMENT, (s, body) -> h.upload(s, h.wire.parseFrom(body, PB_ASUploadAttachmentReq.class)));
        server.on(ProtocolCodes.MODIFY_ATTACHMENT, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ASModifyAttachmentReq.class)));
        server.on(ProtocolCodes.DELETE_ATTACHMENT, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_ASDeleteAttachmentReq.class)));
    }

    /** The customer of the module and id, if it is not deleted and the person may see it; else the refusal in code. */
    private PB_Customer customer(Session s, Integer module, Long subid, int[] code) {
        if (module == null || module != MODULE_CUSTOMER) {
            code[0] = ErrorCodes.INVALID_PARAM;
            return null;
        }
        PB_Customer c = subid == null ? null : store.customers.get(subid);
        if (c == null || c.status == null || c.status != 0) {
            code[0] = ErrorCodes.CUSTM_IS_DEL;
            return null;
        }
        Store.Person me = store.persons.get(s.pid);
        boolean follower = false;
        for (PB_CustmFollowerRecord f : c.followers == null ? new ArrayList<PB_CustmFollowerRecord>() : c.followers) {
            follower |= f.pid != null && f.pid == s.pid;
        }
        if (!follower && (me == null || !me.admin)) {
            code[0] = ErrorCodes.NO_PERMISSION;
            return null;
        }
        return c;
    }

    private static void changed(PB_Customer c, List<PB_Attachment> atts) {
        c.attrs = atts;
        c.version = (c.version == null ? 0 : c.version) + 1;
    }

    /** The customer's attachments, newest first: after skip, count of them older than start_att_id. */
    private Message list(Session s, PB_ASGetAttachmentListReq req) {
        PB_ASGetAttachmentListRsp rsp = new PB_ASGetAttachmentListRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = customer(s, req.moudle_id, req.subid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            List<PB_Attachment> atts = new ArrayList<PB_Attachment>();
            for (PB_Attachment a : c.attrs == null ? new ArrayList<PB_Attachment>() : c.attrs) {
                if (a.id != null && (req.start_att_id == null || req.start_att_id <= 0 || a.id < req.start_att_id)) {
                    atts.add(a);
                }
            }
            Collections.sort(atts, new Comparator<PB_Attachment>() {
                public int compare(PB_Attachment a, PB_Attachment b) {
                    return Long.compare(b.id, a.id);
                }
            });
            int skip = req.skip == null || req.skip < 0 ? 0 : Math.min(req.skip, atts.size());
            int count = req.count == null || req.count <= 0 ? atts.size() : req.count;
            rsp.result = 0;
            rsp.atts = new ArrayList<PB_Attachment>(atts.subList(skip, Math.min(atts.size(), skip + count)));
        }
        return rsp;
    }

    /** Adds the attachments, each with a name and its file, to the customer; the answer gives their ids. */
    private Message upload(Session s, PB_ASUploadAttachmentReq req) {
        PB_ASUploadAttachmentRsp rsp = new PB_ASUploadAttachmentRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = customer(s, req.moudle_id, req.subid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            if (req.atts == null || req.atts.isEmpty()) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            for (PB_Attachment a : req.atts) {
                if (a.name == null || a.name.trim().isEmpty() || a.value == null) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                    return rsp;
                }
            }
            List<PB_Attachment> atts = c.attrs == null ? new ArrayList<PB_Attachment>() : new ArrayList<PB_Attachment>(c.attrs);
            rsp.atts = new ArrayList<PB_Attachment>();
            for (PB_Attachment a : req.atts) {
                a.id = store.newId();
                atts.add(a);
                rsp.atts.add(a);
            }
            changed(c, atts);
            MoaServer.log(req.atts.size() + " attachment(s) added to customer " + c.custmid + " by pid " + s.pid);
        }
        rsp.result = 0;
        return rsp;
    }

    /** Renames an attachment (its file stays), on a customer the person may see. */
    private Message modify(Session s, PB_ASModifyAttachmentReq req) {
        if (req.att == null || req.att.id == null || req.att.name == null || req.att.name.trim().isEmpty()) {
            return new MoaServer.ResultOnly(ErrorCodes.INVALID_PARAM);
        }
        synchronized (store) {
            for (PB_Customer holder : store.customers.values()) {
                for (int i = 0; holder.attrs != null && i < holder.attrs.size(); i++) {
                    if (!req.att.id.equals(holder.attrs.get(i).id)) {
                        continue;
                    }
                    int[] code = new int[1];
                    PB_Customer c = customer(s, MODULE_CUSTOMER, holder.custmid, code);
                    if (c == null) {
                        return new MoaServer.ResultOnly(code[0]);
                    }
                    List<PB_Attachment> atts = new ArrayList<PB_Attachment>(c.attrs);
                    atts.get(i).name = req.att.name;
                    changed(c, atts);
                    MoaServer.log("attachment " + req.att.id + " of customer " + c.custmid + " renamed by pid " + s.pid);
                    return new MoaServer.ResultOnly(0);
                }
            }
        }
        return new MoaServer.ResultOnly(ErrorCodes.ATTACHMENT_NOT_EXIST);
    }

    /** Deletes the attachments of the customer; none is deleted when one of them is not the customer's. */
    private Message delete(Session s, PB_ASDeleteAttachmentReq req) {
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = customer(s, req.moudle_id, req.subid, code);
            if (c == null) {
                return new MoaServer.ResultOnly(code[0]);
            }
            if (req.att_ids == null || req.att_ids.isEmpty()) {
                return new MoaServer.ResultOnly(ErrorCodes.INVALID_PARAM);
            }
            List<PB_Attachment> atts = new ArrayList<PB_Attachment>();
            int gone = 0;
            for (PB_Attachment a : c.attrs == null ? new ArrayList<PB_Attachment>() : c.attrs) {
                if (req.att_ids.contains(a.id)) {
                    gone++;
                } else {
                    atts.add(a);
                }
            }
            if (gone != new java.util.HashSet<Long>(req.att_ids).size()) {
                return new MoaServer.ResultOnly(ErrorCodes.ATTACHMENT_NOT_EXIST);
            }
            changed(c, atts);
            MoaServer.log("attachments " + req.att_ids + " of customer " + c.custmid + " deleted by pid " + s.pid);
        }
        return new MoaServer.ResultOnly(0);
    }
}
