/*
 * Bundles a list of WaTypeItem and a list of DepartChooseGroup; the constructor starts both as
 * empty lists, so neither begins null.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.roster.vo.DepartChooseGroup;

import java.util.ArrayList;
import java.util.List;

public class ChooseGroupData {


    public List<WaTypeItem> waTypeItems;
    public List<DepartChooseGroup> groups;

    public ChooseGroupData(){
        waTypeItems = new ArrayList<WaTypeItem>();
        groups = new ArrayList<DepartChooseGroup>();
    }

}
