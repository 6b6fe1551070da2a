package com.garsadex.pocket.roster.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_PhoneNumber;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_RstGetPersonResult;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsReq;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通讯录联系人的网络请求与协议对象转换。
 */
public class ContactNet {
    private static final String TAG = "ContactNet";

    /** 协议联系人转为本地联系人 */
    public Contact toContact(PB_Person person) {
        Contact c = new Contact();
        if (person == null) {
            return c;
        }
        if (person.pid != null) {
            c.serverId = person.pid;
        }
        c.name = person.name;
        if (person.sex != null) {
            c.sex = ContactEnumMapper.toSex(person.sex);
        }
        if (person.ptype != null) {
            c.pidType = ContactEnumMapper.toPidTypeValue(person.ptype);
        }
        c.post = person.position;
        c.address = person.address;
        if (person.status != null) {
            c.workStatus = ContactEnumMapper.toWorkStatus(person.status);
        }
        c.changeWorkStatusReason = person.change_status_reason;
        if (person.entry_time != null) {
            c.entryTime = person.entry_time;
        }
        if (person.leave_time != null) {
            c.leaveTime = person.leave_time;
        }
        if (person.activate_time != null) {
            c.activeTime = person.activate_time;
        }
        if (person.auto_wa_status != null) {
            c.autoAttendanceStatus = person.auto_wa_status;
        }
        c.employeeId = person.employee_id;
        if (person.hide_account != null) {
            c.hideAccount = person.hide_account;
        }
        if (person.udversion != null) {
            c.version = person.udversion;
        }
        c.saWords = person.sa_word == null ? null : new ArrayList<String>(person.sa_word);
        if (person.phones != null && c.contactBlob != null) {
            if (c.contactBlob.phoneTypeList == null) {
                c.contactBlob.phoneTypeList = new ArrayList<PhoneType>();
            }
            for (PB_PhoneNumber phone : person.phones) {
                PhoneType p = new PhoneType();
                p.value = phone.number;
                c.contactBlob.phoneTypeList.add(p);
            }
        }
        c.did = MoaApplication.getInstance2().getDomainId();
        return c;
    }

    /**
     * 从服务器取这些联系人（阻塞，请在后台线程调用）。
     *
     * @return 取到的联系人；请求失败时抛出 IOException
     */
    public static List<Contact> fetchPersons(Collection<Long> serverIds) throws IOException {
        List<Contact> contacts = new ArrayList<Contact>();
        if (serverIds == null || serverIds.isEmpty()) {
            return contacts;
        }
        PB_RstGetPersonsReq req = new PB_RstGetPersonsReq();
        req.did = MoaApplication.getInstance2().getDomainId();
        req.persons = new ArrayList<PB_Person>();
        for (Long id : serverIds) {
            PB_Person p = new PB_Person();
            p.pid = id;
            req.persons.add(p);
        }
        req.pc = new PersonContralBuilder().buildFullContral(RequestScope.PART);
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_PERSONS, req.toByteArray(), result);
        if (status != 0) {
            throw new IOException("get persons failed: " + status);
        }
        if (result.objectBytes == null) {
            return contacts;
        }
        PB_RstGetPersonsRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGetPersonsRsp.class);
        if (rsp.result != null && rsp.result < 0) {
            throw new IOException("get persons result: " + rsp.result);
        }
        if (rsp.results != null) {
            ContactNet net = new ContactNet();
            for (PB_RstGetPersonResult r : rsp.results) {
                if (r.person != null && (r.result == null || r.result >= 0)) {
                    Contact c = net.toContact(r.person);
                    if (c.serverId == 0 && r.pid != null) {
                        c.serverId = r.pid;
                    }
                    contacts.add(c);
                }
            }
        }
        AppLogger.i(TAG, "fetchPersons: " + contacts.size() + "/" + serverIds.size());
        return contacts;
    }
}
