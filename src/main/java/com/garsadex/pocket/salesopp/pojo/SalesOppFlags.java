/*
 * Copies, one to one, the Boolean control values of a protobuf PB_ScCtrol message into seven named
 * flags for sales-opportunity fields; customerFlag comes from custmid, followersFlag from
 * followers, and the rest from the sc-prefixed fields.
 */
package com.garsadex.pocket.salesopp.pojo;

import com.garsadex.pocket.protobuf.PB_ScCtrol;

import java.io.Serializable;

/**
 * 商机标志类
 */

public class SalesOppFlags implements Serializable {
    private static final long serialVersionUID = 4931391050919318073L;

    public Boolean nameFlag;
    public Boolean stepFlag;
    public Boolean deadlineFlag;
    public Boolean noteFlag;
    public Boolean customerFlag;
    public Boolean priceFlag;
    public Boolean followersFlag;

    public SalesOppFlags(PB_ScCtrol pb_scCtrol) {
        nameFlag = pb_scCtrol.scname;
        stepFlag = pb_scCtrol.scstep;
        deadlineFlag = pb_scCtrol.scdeadline;
        noteFlag = pb_scCtrol.scnote;
        customerFlag = pb_scCtrol.custmid;
        priceFlag = pb_scCtrol.scprice;
        followersFlag = pb_scCtrol.followers;
    }
}
