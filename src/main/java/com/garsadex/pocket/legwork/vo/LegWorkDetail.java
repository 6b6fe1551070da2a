/*
 * Builds a detail view of one field-work record from two sources: the record converted through
 * LegWorkVo.Factory.convert, and its cc list split into contacts that ContactService resolves and
 * ids it cannot resolve. Factory.create is the builder and returns null for a null record.
 */
package com.garsadex.pocket.legwork.vo;

import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤工作详情VO
 */
public class LegWorkDetail {

    public LegWorkVo work;
    public List<Contact> contacts;//抄送联系人
    public List<Long> unknownUserIds;

    public static class Factory{
        public static LegWorkDetail create(LegWork legWork){
            if(legWork==null){
                return null;
            }

            LegWorkDetail detail = new LegWorkDetail();

            //workvo
            detail.work = LegWorkVo.Factory.convert(legWork);

            //抄送人cc
            List<Long> ccIds = legWork.ccList;
            // Both lists are created even when ccList is null, so callers get empty lists rather
            // than null. With cc ids 3 and 8 where only 3 resolves, contacts holds one Contact and
            // unknownUserIds holds 8.
            detail.contacts = new ArrayList<Contact>();
            detail.unknownUserIds = new ArrayList<Long>();

            if (ccIds != null) {
                for (Long uid : ccIds) {
                    Contact c = ContactService.getContact(uid);
                    if (c != null) {
                        detail.contacts.add(c);
                    } else {
                        detail.unknownUserIds.add(uid);
                    }
                }
            }

            return detail;
        }
    };



}
