/*
 * Holds a domain's bless settings for editing: the entry list, a version, a UI flag, and a counter
 * that hands out entry ids above the largest seen.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.protobuf.PB_BirthBless;
import com.garsadex.pocket.protobuf.PB_DomainBless;

import java.util.ArrayList;
import java.util.List;

public class DomainBlessVo {
    // 企业id
    long did;
    // 版本号
    int version;
    int counter = 0;
    // 经过UI操作的标志
    boolean flag = false;
    // 里面元素的增删改状态
    List<BirthdayBlessVo> blessList;

    public DomainBlessVo() {
    }

    public void setDid(long did) {
        this.did = did;
    }

    public List<BirthdayBlessVo> getBlessList() {
        return blessList;
    }

    public void setBlessList(List<BirthdayBlessVo> blessList) {
        this.blessList = blessList;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * blessList must be set first. The did comes from ApplicationUtils.getDid(), not from the did
     * field, and each entry's protobuf is added as is.
     */
    public PB_DomainBless toProto() {
        PB_DomainBless pbDomainBless = new PB_DomainBless();
        pbDomainBless.did = ApplicationUtils.getDid();
        pbDomainBless.version = this.version;
        List<PB_BirthBless> birthBlessList = new ArrayList<PB_BirthBless>(blessList.size());
        for (BirthdayBlessVo item : blessList) {
            birthBlessList.add(item.getBirthBlessPb());
        }
        pbDomainBless.birth_bless = birthBlessList;
        return pbDomainBless;
    }

    /**
     * Keeps the largest id seen: ids 4 then 2 leave 4, and nextCounter then returns 5, then 6.
     */
    public void updateCounter(int id) {
        if (counter < id) {
            counter = id;
        }
    }

    public int nextCounter() {
        counter += 1;
        return counter;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
