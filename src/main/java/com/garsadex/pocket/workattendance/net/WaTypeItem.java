/*
 * Holds one attendance-type entry with counters, flags and positions, and orders entries by
 * sortIndex so a list of them sorts ascending.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.List;

public class WaTypeItem  implements Comparable {
    public PB_WaType waType;

    public long timestamp;
    public String label;
    public int countM;
    public int flagA;
    public int flagB;
    public int flagC;
    public int sortIndex;
    public int flagD;
    public int countN;
    public int flagE;
    public int flagF;
    public int stateJ;
    public List<WaPosition> positions;
    public boolean enabled ;
    /** 第几次上下班 (一天两次时 0 上午, 1 下午) */
    public int workIndex;
    /** 1 为一天两次上下班 */
    public int signMode;
    public int onTimeCount;
    public int beginLaterCount;
    public int endLaterCount;
    public int outsideCount;
    public int noSignCount;
    public int noBoundCount;
    public int extraCount;

    /**
     * New items start enabled with stateJ 0; every other field keeps its Java default.
     */
    public WaTypeItem(){
        stateJ = 0;
        enabled = true;

    }

    /**
     * Casts the argument to WaTypeItem, so comparing against any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        int  simpleFt = -1;

        simpleFt =   this.compareOrder((WaTypeItem)another);

        return simpleFt;
    }

    /**
     * Returns -1, 0 or 1 by the sign of the sortIndex difference, and -1 for a null argument.
     * Example: sortIndex 3 against 5 gives 3 - 5 = -2, so the result is -1 and 3 sorts first.
     */
    public int compareOrder(WaTypeItem another){
        int ret = 1;


        if ((this == null && another != null)) {

            ret = 1;
        } else if ((this != null && another == null) ){
            ret = -1;
        } else if ((this == null && another == null) ) {
            ret = 0;
        } else {

            if ((this.sortIndex - another.sortIndex) > 0)
            {
                ret = 1;
            }else  if ((this.sortIndex - another.sortIndex) == 0)
            {
                ret = 0;
            }else  if ((this.sortIndex - another.sortIndex) < 0)
            {
                ret = -1;
            }

        }

        return ret;
    }
}
