/*
 * Wraps one category change, its operation type and the category, and converts it into the
 * PB_PdSetClassOp message sent to the server, either alone or as a list.
 */
package com.garsadex.pocket.crm_product.req;

import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.protobuf.product.PB_PdClass;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassOp;

import java.util.ArrayList;
import java.util.List;

/**
 * One change to the product categories: type 1 add, 2 modify (name or position), 3 delete.
 */
public class CrmProductSettingReq {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_MODIFY = 2;
    public static final int TYPE_DELETE = 3;

    public int type;

    public CrmProductClass productClass;

    public CrmProductSettingReq(int type, CrmProductClass productClass) {
        this.type = type;
        this.productClass = productClass;
    }

    /** A new category (negative local id) is sent without an id. */
    public static PB_PdSetClassOp toPb(CrmProductSettingReq req) {
        PB_PdSetClassOp op = new PB_PdSetClassOp();
        op.type = req.type;
        CrmProductClass c = req.productClass;
        // Without a category only the operation type is sent, and op.cla stays unset.
        if (c != null) {
            PB_PdClass pb = new PB_PdClass();
            // Id 0 is left out as well, not only negative ids. For example, id 0 or -2 sends no
            // id, while id 15 sends 15.
            if (c.id > 0) {
                pb.id = c.id;
            }
            pb.name = c.name;
            pb.sid = c.sortId;
            pb.fid = c.parentId;
            op.cla = pb;
        }
        return op;
    }

    /**
     * Null requests are skipped and a null list gives an empty one, so the result holds no null
     * ops.
     */
    public static List<PB_PdSetClassOp> toPbList(List<CrmProductSettingReq> list) {
        List<PB_PdSetClassOp> result = new ArrayList<PB_PdSetClassOp>();
        if (list != null) {
            for (CrmProductSettingReq req : list) {
                if (req != null) {
                    result.add(toPb(req));
                }
            }
        }
        return result;
    }
}
