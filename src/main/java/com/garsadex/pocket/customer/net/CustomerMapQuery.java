/*
 * Holds a map query made of the top-left and bottom-right corner positions, a pid and a label doc.
 * The single constructor sets all four, and toString prints them.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.protobuf.PB_MapPostion;

/**
 * 地图查询对象
 */
public class CustomerMapQuery {

    public PB_MapPostion topLeft;
    public PB_MapPostion bottomRight;

    public long pid;

    public CustomerLabelDoc labelDoc;

    public CustomerMapQuery(PB_MapPostion topLeft, PB_MapPostion bottomRight, long pid, CustomerLabelDoc labelDoc) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
        this.pid = pid;
        this.labelDoc = labelDoc;
    }

    /**
     * Dereferences topLeft, bottomRight and labelDoc, so it throws NullPointerException if any of
     * them is null. pid is printed as a number.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("topLeft= (").append(topLeft.lat).append(",").append(topLeft.lon).append(") ")
                .append("bottomRight = (").append(bottomRight.lat).append(",").append(bottomRight.lon).append(") ")
                .append("pid = ").append(pid).append(" ")
                .append("customerLabelDoc = ").append(labelDoc.toString());

        return sb.toString();
    }
}
