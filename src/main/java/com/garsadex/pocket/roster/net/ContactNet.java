/*
 * Handles the roster service (type 3) for contacts: converts between the protocol person and the
 * local Contact, and sends fetch, search, modify, create, delete, invite, account-check, admin and
 * leaver requests. Calls with a callback either run inline on the caller's thread or, when called
 * on the Android main looper, on a new thread, so the callback arrives on whichever thread did the
 * work. Most single-result calls share request, which serialises, sends and lets a ResultReader
 * decode the body and return the result code. addContact chains two requests: an account check
 * first, then a create only if all accounts are free.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.BaseType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_PhoneNumber;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.protobuf.PB_PersonExtendData;
import com.garsadex.pocket.protobuf.PB_RstModifyPersonResult;
import com.garsadex.pocket.protobuf.PB_RstModifyPersonsReq;
import com.garsadex.pocket.protobuf.PB_RstModifyPersonsRsp;
import com.garsadex.pocket.protobuf.PB_RstChangeAdminReq;
import com.garsadex.pocket.protobuf.PB_RstChangeAdminRsp;
import com.garsadex.pocket.protobuf.PB_RstCheckTransferReq;
import com.garsadex.pocket.protobuf.PB_RstCheckTransferRsp;
import com.garsadex.pocket.protobuf.PB_RstDeletePersonsReq;
import com.garsadex.pocket.protobuf.PB_RstDeletePersonsRsp;
import com.garsadex.pocket.protobuf.PB_RstSendNotifyReq;
import com.garsadex.pocket.protobuf.PB_RstSendNotifyRsp;
import com.garsadex.pocket.protobuf.PB_RstGetPersonResult;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsReq;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通讯录联系人的网络请求与协议对象转换。
 */
public class ContactNet {
    /**
     * Used both as the log tag and as the name of the worker threads started below.
     */
    private static final String TAG = "ContactNet";

    // Roster service codes (serverType 3) that ProtocolCodes lacks.
    private static final int RST_GET_ALL_PERSON = 0x03000020; // 3/32
    private static final int RST_SEND_INVITE = 0x03000023; // 3/35
    private static final int RST_FIND_PERSON = 0x03000024; // 3/36

    /** 协议联系人转为本地联系人 */
    public Contact toContact(PB_Person person) {
        // A null person yields an empty Contact rather than null, so callers can convert lists
        // without checks.
        Contact c = new Contact();
        if (person == null) {
            return c;
        }
        // Optional protocol fields are copied only when present, leaving the Contact's own
        // defaults otherwise.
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
        // Only the first department is kept; a department without gid becomes 0.
        if (person.departments != null && !person.departments.isEmpty()) {
            com.garsadex.pocket.protobuf.PB_Department d = person.departments.get(0);
            c.departmentId = d.gid == null ? 0 : d.gid;
            c.department = d.name;
        }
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
        c.jobNumber = person.login_account;
        if (person.hide_account != null) {
            c.hideAccount = person.hide_account;
        }
        if (person.udversion != null) {
            c.version = person.udversion;
        }
        // Copied into a new list, so later changes to the protocol list do not reach the Contact.
        c.saWords = person.sa_word == null ? null : new ArrayList<String>(person.sa_word);
        if (person.phones != null) {
            // The blob and its phone list are created only when absent, so phones are appended to
            // any list already there.
            if (c.contactBlob == null) {
                c.contactBlob = new Contact.ContactBlob();
            }
            if (c.contactBlob.phoneTypeList == null) {
                c.contactBlob.phoneTypeList = new ArrayList<PhoneType>();
            }
            for (PB_PhoneNumber phone : person.phones) {
                PhoneType p = new PhoneType();
                p.type = new BaseType();
                // A phone without a type is stored as MOBILE; the type is kept as the enum
                // constant's name.
                p.type.name = (phone.type == null ? PB_PhoneNumber.PhoneType.MOBILE : phone.type).name();
                p.value = phone.number;
                c.contactBlob.phoneTypeList.add(p);
            }
        }
        if (person._extends != null) { // 更多隐私数据
            if (c.contactBlob == null) {
                c.contactBlob = new Contact.ContactBlob();
            }
            // The extend list is replaced, not appended; entries with no data get an empty byte
            // array instead of null.
            c.contactBlob.contactExtendDataList = new ArrayList<Contact.ContactExtendData>();
            for (PB_PersonExtendData e : person._extends) {
                Contact.ContactExtendData d = new Contact.ContactExtendData();
                d.name = e.name;
                d.data = e.data == null ? new byte[0] : e.data.toByteArray();
                c.contactBlob.contactExtendDataList.add(d);
            }
        }
        // The domain id is the current session's, not read from the person.
        c.did = MoaApplication.getInstance2().getCurrentDid();
        return c;
    }

    /**
     * 从服务器取这些联系人（阻塞，请在后台线程调用）。
     *
     * @return 取到的联系人；请求失败时抛出 IOException
     */
    public static List<Contact> fetchPersons(Collection<Long> serverIds) throws IOException {
        List<Contact> contacts = new ArrayList<Contact>();
        // Returns an empty list without touching the network when there is nothing to ask for.
        if (serverIds == null || serverIds.isEmpty()) {
            return contacts;
        }
        PB_RstGetPersonsReq req = new PB_RstGetPersonsReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.persons = new ArrayList<PB_Person>();
        for (Long id : serverIds) {
            PB_Person p = new PB_Person();
            p.pid = id;
            req.persons.add(p);
        }
        // Asks for the full set of person fields, with PART scope.
        req.pc = new PersonContralBuilder().buildFullContral(RequestScope.PART);
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_PERSONS, req.toByteArray(), result);
        // Unlike the callback methods, this reports failure by throwing, so callers must catch
        // IOException.
        if (status != 0) {
            throw new IOException("get persons failed: " + status);
        }
        if (result.objectBytes == null) {
            return contacts;
        }
        PB_RstGetPersonsRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGetPersonsRsp.class);
        // Only a negative overall result is an error here; zero or positive still lets the
        // per-person results through.
        if (rsp.result != null && rsp.result < 0) {
            throw new IOException("get persons result: " + rsp.result);
        }
        if (rsp.results != null) {
            ContactNet net = new ContactNet();
            for (PB_RstGetPersonResult r : rsp.results) {
                // People without data or with a negative result are skipped, so the list can be
                // shorter than the ids: asking for 5 and getting 3 logs "3/5".
                if (r.person != null && (r.result == null || r.result >= 0)) {
                    Contact c = net.toContact(r.person);
                    // Fills the id from the result entry when the person itself came back without
                    // a pid.
                    if (c.serverId == 0 && r.pid != null) {
                        c.serverId = r.pid;
                    }
                    contacts.add(c);
                }
            }
        }
        AppLogger.info(TAG, "fetchPersons: " + contacts.size() + "/" + serverIds.size());
        return contacts;
    }

    /** 本地联系人转为协议联系人（只填修改时会用到的字段） */
    public static PB_Person toPbPerson(Contact c) {
        // Copies only the fields a modify or create sends; c must not be null and its serverId
        // becomes pid as is.
        PB_Person p = new PB_Person();
        p.pid = c.serverId;
        p.name = c.name;
        if (c.sex != null) {
            p.sex = ContactEnumMapper.toProtoSex(c.sex);
        }
        p.position = c.post;
        p.address = c.address;
        if (c.workStatus != null) {
            p.status = ContactEnumMapper.toProtoWorkStatus(c.workStatus);
        }
        p.change_status_reason = c.changeWorkStatusReason;
        p.employee_id = c.employeeId;
        p.hide_account = c.hideAccount;
        p.auto_wa_status = c.autoAttendanceStatus;
        p.udversion = c.version;
        // Both an unset 0 and 1 send no department list at all.
        if (c.departmentId > 1) { // 1 is the whole company, not a department
            com.garsadex.pocket.protobuf.PB_Department d = new com.garsadex.pocket.protobuf.PB_Department();
            d.gid = c.departmentId;
            d.name = c.department;
            p.departments = new ArrayList<com.garsadex.pocket.protobuf.PB_Department>();
            p.departments.add(d);
        }
        if (c.saWords != null) {
            p.sa_word = new ArrayList<String>(c.saWords);
        }
        // Entries with a null value are skipped, and for each phone only the number is set.
        if (c.contactBlob != null && c.contactBlob.phoneTypeList != null) {
            p.phones = new ArrayList<PB_PhoneNumber>();
            for (PhoneType phone : c.contactBlob.phoneTypeList) {
                if (phone != null && phone.value != null) {
                    PB_PhoneNumber n = new PB_PhoneNumber();
                    n.number = phone.value;
                    p.phones.add(n);
                }
            }
        }
        if (c.contactBlob != null && c.contactBlob.contactExtendDataList != null) {
            p._extends = new ArrayList<PB_PersonExtendData>();
            for (Contact.ContactExtendData d : c.contactBlob.contactExtendDataList) {
                PB_PersonExtendData e = new PB_PersonExtendData();
                e.name = d.name;
                // Null data is sent as a null ByteString, the reverse of toContact which turns
                // missing data into an empty array.
                e.data = d.data == null ? null : ByteString.of(d.data);
                p._extends.add(e);
            }
        }
        return p;
    }

    /**
     * 修改联系人资料（contral 指明改哪些字段），callback 的 dataList 为 {@link ContactNetResult}。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void updateContact(final Contact contact, final PB_PersonContral contral, final Callback callback) {
        // Same as the private overload with no people to hand work to.
        updateContact(contact, contral, null, callback);
    }

    /** transfers：离职时接手其工作的人 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void updateContact(final Contact contact, final PB_PersonContral contral, final List<Long> transfers,
            final Callback callback) {
        // A single contact goes through the batch path as a list of one, which also lets the
        // result code fall back to that contact's id and version.
        List<Contact> one = new ArrayList<Contact>();
        one.add(contact);
        updateContacts(one, contral, transfers, callback);
    }

    /** 一次修改多个联系人；callback 的 dataList 为各人的 {@link ContactNetResult} */
    public static void updateContacts(List<Contact> contacts, PB_PersonContral contral, Callback callback) {
        updateContacts(contacts, contral, null, callback);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void updateContacts(final List<Contact> contacts, final PB_PersonContral contral,
            final List<Long> transfers, final Callback callback) {
        // All blocking work is in this runnable; the main-looper check at the end decides which
        // thread runs it.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PB_RstModifyPersonsReq req = new PB_RstModifyPersonsReq();
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.persons = new ArrayList<PB_Person>();
                for (Contact c : contacts) {
                    req.persons.add(toPbPerson(c));
                }
                // contral tells the server which fields to apply; transfers is null unless
                // changeWorkStatus supplies a hand-over id.
                req.pc = contral;
                req.transfers = transfers;
                MoaResult result = new MoaResult();
                int status = RequestSender.send((short) 3, ProtocolCodes.RST_MODIFY_PERSONS, req.toByteArray(), result);
                if (status != 0) {
                    CallbackUtils.errorCallback(callback, status);
                    return;
                }
                List<ContactNetResult> list = new ArrayList<ContactNetResult>();
                if (result.objectBytes != null) {
                    try {
                        PB_RstModifyPersonsRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstModifyPersonsRsp.class);
                        if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                            return;
                        }
                        if (rsp.results != null) {
                            for (PB_RstModifyPersonResult pr : rsp.results) {
                                ContactNetResult item = new ContactNetResult();
                                // When the reply has no person pid, the id falls back to the only
                                // contact sent, or 0 for a batch: one contact with serverId 42
                                // gives pid 42, two contacts give 0.
                                item.pid = pr.person != null && pr.person.pid != null ? pr.person.pid
                                        : contacts.size() == 1 ? contacts.get(0).serverId : 0;
                                // A missing per-person result counts as 0; failures of single
                                // people still arrive through deliver, so callers must check each
                                // resultCode.
                                item.resultCode = pr.result == null ? 0 : pr.result;
                                // The version falls back the same way: the one contact's own
                                // version, or 0 for a batch.
                                item.version = pr.udversion == null ? (contacts.size() == 1 ? contacts.get(0).version : 0)
                                        : pr.udversion;
                                list.add(item);
                            }
                        }
                    } catch (IOException e) {
                        CallbackUtils.errorCallback(callback, -1);
                        return;
                    }
                }
                CallbackInfo info = new CallbackInfo();
                info.dataList = list;
                callback.deliver(info);
            }
        };
        // On the main looper the work moves to a new thread named by TAG; from any other thread it
        // runs inline and blocks the caller until the callback fires.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            new Thread(r, TAG).start();
        } else {
            r.run();
        }
    }

    /** 修改联系人的全部资料 */
    public static void updateContact(Contact contact, Callback callback) {
        // Sends every field with PART scope and no transfers.
        updateContact(contact, new PersonContralBuilder().buildFullContral(RequestScope.PART), callback);
    }

    /** 设为离职（或改变在职状态），工作交给 handoverId；callback 的 dataList 为 {@link ContactNetResult} */
    public static void changeWorkStatus(Contact contact, long handoverId, PB_PersonContral contral, Callback callback) {
        List<Long> transfers = null;
        // A hand-over id of 0 or less sends no transfers list at all.
        if (handoverId > 0) {
            transfers = new ArrayList<Long>();
            transfers.add(handoverId);
        }
        updateContact(contact, contral, transfers, callback);
    }

    /** 修改自动签到（自动退回公海）状态 */
    public static void updateAutoSignStatus(Contact contact, Callback callback) {
        // Starts from the basic field set and switches on the auto status and version so the
        // server applies the new status against the contact's version.
        PB_PersonContral contral = new PersonContralBuilder().buildBasicContral(RequestScope.PART);
        contral.auto_wa_status = true;
        contral.udversion = true;
        updateContact(contact, contral, callback);
    }

    /** 结果中只有 result 字段的请求 */
    private interface ResultReader {
        /** @return 结果码，成功时把数据写入 info */
        int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException;
    }

    /**
     * Shared path for requests whose reply carries a result code: serialise, send on service 3,
     * let reader decode, then deliver once, as an error if any step returns non-zero.
     */
    private static void request(final int code, final com.squareup.wire.Message req, final ResultReader reader,
            final Callback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                MoaResult result = new MoaResult();
                byte[] body;
                try {
                    // Serialising before sending catches unset required fields, which are reported
                    // as INVALID_PARAM without any network call.
                    body = req.toByteArray();
                } catch (IllegalStateException e) { // a required field not set
                    AppLogger.error(TAG, "request " + code + ": " + e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.INVALID_PARAM);
                    return;
                }
                int status = RequestSender.send((short) 3, code, body, result);
                if (status != 0) {
                    CallbackUtils.errorCallback(callback, status);
                    return;
                }
                CallbackInfo<Object> info = new CallbackInfo<Object>();
                // With an empty body the reader is not called and an empty info is delivered as
                // success.
                if (result.objectBytes != null) {
                    try {
                        int rc = reader.read(result.objectBytes, info);
                        if (rc != 0) {
                            CallbackUtils.errorCallback(callback, rc);
                            return;
                        }
                    } catch (IOException e) {
                        CallbackUtils.errorCallback(callback, -1);
                        return;
                    }
                }
                callback.deliver(info);
            }
        };
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            new Thread(r, TAG).start();
        } else {
            r.run();
        }
    }

    /**
     * A missing result field counts as success.
     */
    private static int code(Integer result) {
        return result == null ? 0 : result;
    }

    /**
     * 按关键字在服务器上找人（阻塞，请在后台线程调用）；成功时 data 为 {@link SearchContactResponse}。
     *
     * @throws IOException 应答无法解析时
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void search(SearchContactRequest request, PB_PersonContral pc, Callback callback) throws IOException {
        com.garsadex.pocket.protobuf.PB_RstFindPersonReq req = new com.garsadex.pocket.protobuf.PB_RstFindPersonReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        // A null keyword is sent as an empty string.
        req.findkey = request.keyword == null ? "" : request.keyword;
        // Paging: maxId is the pid to start from and seenIds are left out of the reply; the nextId
        // of this reply is what the next request passes as maxId.
        req.start_pid = request.maxId;
        req.count = request.limit;
        req.exclude_pids = request.seenIds;
        req.pc = pc;
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, RST_FIND_PERSON, req.toByteArray(), result);
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return;
        }
        SearchContactResponse response = new SearchContactResponse();
        response.contacts = new ArrayList<Contact>();
        if (result.objectBytes != null) {
            // Not caught here: a body that cannot be parsed throws IOException and the callback is
            // not invoked.
            com.garsadex.pocket.protobuf.PB_RstFindPersonRsp rsp = new Wire().parseFrom(result.objectBytes,
                    com.garsadex.pocket.protobuf.PB_RstFindPersonRsp.class);
            if (code(rsp.result) != 0) {
                CallbackUtils.errorCallback(callback, code(rsp.result));
                return;
            }
            if (rsp.persons != null) {
                ContactNet net = new ContactNet();
                for (PB_Person person : rsp.persons) {
                    response.contacts.add(net.toContact(person));
                }
            }
            // A reply without next_pid gives nextId 0.
            response.nextId = rsp.next_pid == null ? 0 : rsp.next_pid;
        }
        CallbackInfo info = new CallbackInfo();
        info.data = response;
        callback.deliver(info);
    }

    /** 本单位的员工总数；成功时 data 为 Long */
    public static void fetchPersonNumber(Callback callback) {
        com.garsadex.pocket.protobuf.PB_RstGetAllPersonReq req = new com.garsadex.pocket.protobuf.PB_RstGetAllPersonReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.start_pid = 0L;
        // Only total is read from the reply, so one person from pid 0 is enough.
        req.count = 1;
        request(RST_GET_ALL_PERSON, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                com.garsadex.pocket.protobuf.PB_RstGetAllPersonRsp rsp = new Wire().parseFrom(in,
                        com.garsadex.pocket.protobuf.PB_RstGetAllPersonRsp.class);
                // Always a Long: a missing total becomes 0L.
                info.data = rsp.total == null ? 0L : rsp.total;
                return code(rsp.result);
            }
        }, callback);
    }

    /** 查这些账号的注册情况；dataList 为各账号的 PB_RstChkAccountResult */
    public static void checkAccounts(List<String> accounts, Callback callback) {
        com.garsadex.pocket.protobuf.PB_RstChkAccountsReq req = new com.garsadex.pocket.protobuf.PB_RstChkAccountsReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        // accounts is copied, so it must not be null.
        req.accounts = new ArrayList<String>(accounts);
        request(ProtocolCodes.RST_CHK_ACCOUNTS, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                com.garsadex.pocket.protobuf.PB_RstChkAccountsRsp rsp = new Wire().parseFrom(in,
                        com.garsadex.pocket.protobuf.PB_RstChkAccountsRsp.class);
                // A reply without details gives an empty list, not null.
                info.dataList = rsp.detail_result == null ? new ArrayList<Object>()
                        : new ArrayList<Object>(rsp.detail_result);
                return code(rsp.result);
            }
        }, callback);
    }

    /**
     * 查一个账号（name 为其姓名）的注册情况；dataList 为含该账号状态的一个 SimpleAccount
     */
    public static void checkAccounts(final String account, String name, final Callback callback) {
        List<String> accounts = new ArrayList<String>();
        accounts.add(account);
        // Reuses the list check and, in the inner callback, reshapes its results into one
        // SimpleAccount.
        checkAccounts(accounts, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.errorCallback(callback, info.errorCode);
                    return;
                }
                CallbackInfo<Object> result = new CallbackInfo<Object>();
                // Yields exactly one SimpleAccount: if the server reports no status for the
                // account, it is NONE_DOMAIN.
                result.dataList = new ArrayList<Object>(toAccounts(info.dataList, accounts(account)));
                callback.deliver(result);
            }
        });
    }

    private static List<String> accounts(String account) {
        List<String> list = new ArrayList<String>();
        list.add(account);
        return list;
    }

    /** 每个账号一个 SimpleAccount，状态取自检查结果，没有结果的为 NONE_DOMAIN */
    private static List<com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount> toAccounts(List<?> results,
            List<String> accounts) {
        List<com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount> list =
                new ArrayList<com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount>();
        // Each account starts as NONE_DOMAIN and takes the status of a matching result; if several
        // results match, the last one wins.
        for (String account : accounts) {
            com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount sa =
                    new com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount();
            sa.account = account;
            sa.mAccountStatus = com.garsadex.pocket.protobuf.PB_RstAccountStatus.NONE_DOMAIN;
            if (results != null) {
                for (Object o : results) {
                    // The cast holds because the list comes from checkAccounts, whose dataList
                    // holds only PB_RstChkAccountResult objects.
                    com.garsadex.pocket.protobuf.PB_RstChkAccountResult r = (com.garsadex.pocket.protobuf.PB_RstChkAccountResult) o;
                    if (account != null && account.equals(r.account) && r.status != null) {
                        sa.mAccountStatus = r.status;
                    }
                }
            }
            list.add(sa);
        }
        return list;
    }

    /**
     * 添加联系人：先查其账号，账号都未加入任何单位（NONE_DOMAIN）时才创建；dataList 为各账号的
     * SimpleAccount（含状态），data 为新建联系人的 serverId（创建了时）
     */
    public static void addContact(final com.garsadex.pocket.uin.common.ContactListActivity.SimpleContact contact,
            final Callback callback) {
        // A contact without accounts gives an empty list, which is checked and, with nothing to
        // reject, goes on to the create.
        final List<String> accounts = new ArrayList<String>();
        if (contact.accounts != null) {
            for (com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount sa : contact.accounts) {
                accounts.add(sa.account);
            }
        }
        // Two requests in sequence: the create is sent from inside this callback, on the thread
        // that delivered the check result.
        checkAccounts(accounts, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.errorCallback(callback, info.errorCode);
                    return;
                }
                final List<com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount> checked =
                        toAccounts(info.dataList, accounts);
                for (com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount sa : checked) {
                    // One account already in a domain stops the create: the statuses are delivered
                    // as success with data left null, so callers tell a skipped create by data,
                    // not by an error.
                    if (sa.mAccountStatus != com.garsadex.pocket.protobuf.PB_RstAccountStatus.NONE_DOMAIN) {
                        CallbackInfo<Object> result = new CallbackInfo<Object>();
                        result.dataList = new ArrayList<Object>(checked);
                        callback.deliver(result);
                        return;
                    }
                }
                PB_Person person = new PB_Person();
                person.pid = 0L; // required; the server gives the new person's id
                person.name = contact.name;
                person.phones = new ArrayList<PB_PhoneNumber>();
                // Every account becomes a phone number, and the first one is also the login
                // account.
                for (String account : accounts) {
                    PB_PhoneNumber phone = new PB_PhoneNumber();
                    phone.number = account;
                    person.phones.add(phone);
                }
                if (!accounts.isEmpty()) {
                    person.login_account = accounts.get(0);
                }
                com.garsadex.pocket.protobuf.PB_RstCreatePersonsReq req = new com.garsadex.pocket.protobuf.PB_RstCreatePersonsReq();
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.persons = new ArrayList<PB_Person>();
                req.persons.add(person);
                request(ProtocolCodes.RST_CREATE_PERSONS, req, new ResultReader() {
                    @Override
                    public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                        com.garsadex.pocket.protobuf.PB_RstCreatePersonsRsp rsp = new Wire().parseFrom(in,
                                com.garsadex.pocket.protobuf.PB_RstCreatePersonsRsp.class);
                        // A zero overall result is replaced by the first person's result, and that
                        // person's pid goes into data.
                        int rc = code(rsp.result);
                        if (rc == 0 && rsp.results != null && !rsp.results.isEmpty()) {
                            rc = code(rsp.results.get(0).result);
                            info.data = rsp.results.get(0).pid;
                        }
                        // The checked statuses are returned on both paths, created or not.
                        info.dataList = new ArrayList<Object>(checked);
                        return rc;
                    }
                }, callback);
            }
        });
    }

    /** 邀请一个账号加入本单位；dataList 为各账号的 PB_RstSendInviteResult */
    public static void inviteAccount(String account, String name, Callback callback) {
        sendInvite(accounts(account), callback);
    }

    /** 邀请一个联系人的各个账号 */
    public static void inviteAccounts(List<com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount> accounts,
            Callback callback) {
        List<String> list = new ArrayList<String>();
        for (com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount sa : accounts) {
            list.add(sa.account);
        }
        sendInvite(list, callback);
    }

    private static void sendInvite(List<String> accounts, Callback callback) {
        com.garsadex.pocket.protobuf.PB_RstSendInviteReq req = new com.garsadex.pocket.protobuf.PB_RstSendInviteReq();
        MoaApplication app = MoaApplication.getInstance2();
        req.did = app.getCurrentDid();
        // The invite carries the domain name and the current user's name, which is null when no
        // current contact is set.
        req.domain_name = app.getDomainName();
        Contact self = app.getCurrentContact();
        req.admin_name = self == null ? null : self.name;
        req.accounts = accounts;
        request(RST_SEND_INVITE, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                com.garsadex.pocket.protobuf.PB_RstSendInviteRsp rsp = new Wire().parseFrom(in,
                        com.garsadex.pocket.protobuf.PB_RstSendInviteRsp.class);
                info.dataList = rsp.detail_result == null ? new ArrayList<Object>()
                        : new ArrayList<Object>(rsp.detail_result);
                return code(rsp.result);
            }
        }, callback);
    }

    /** 删除联系人；成功时 data 为其 serverId */
    public static void deleteContact(final long serverId, Callback callback) {
        PB_RstDeletePersonsReq req = new PB_RstDeletePersonsReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pids = new ArrayList<Long>();
        req.pids.add(serverId);
        request(ProtocolCodes.RST_DELETE_PERSONS, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                // data echoes the requested id; on a non-zero result request reports the error
                // instead of delivering it.
                info.data = serverId;
                return code(new Wire().parseFrom(in, PB_RstDeletePersonsRsp.class).result);
            }
        }, callback);
    }

    /** 新建这些联系人；dataList 为各人的 PB_RstCreatePersonResult */
    public static void createContacts(List<Contact> contacts, Callback callback) {
        com.garsadex.pocket.protobuf.PB_RstCreatePersonsReq req = new com.garsadex.pocket.protobuf.PB_RstCreatePersonsReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.persons = new ArrayList<PB_Person>();
        for (Contact c : contacts) {
            req.persons.add(toPbPerson(c));
        }
        request(ProtocolCodes.RST_CREATE_PERSONS, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                com.garsadex.pocket.protobuf.PB_RstCreatePersonsRsp rsp = new Wire().parseFrom(in,
                        com.garsadex.pocket.protobuf.PB_RstCreatePersonsRsp.class);
                // Per-person results are handed on as they came, an empty list when absent.
                info.dataList = rsp.results == null ? new ArrayList<Object>() : new ArrayList<Object>(rsp.results);
                return code(rsp.result);
            }
        }, callback);
    }

    /** 删除这些联系人；成功时 dataList 为它们的 serverId */
    public static void deleteContacts(final List<Long> serverIds, Callback callback) {
        PB_RstDeletePersonsReq req = new PB_RstDeletePersonsReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        // Copied, so later changes to serverIds do not alter the request; the list is also echoed
        // back below.
        req.pids = new ArrayList<Long>(serverIds);
        request(ProtocolCodes.RST_DELETE_PERSONS, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                // Echoes the ids that were asked for, not ids taken from the reply.
                info.dataList = new ArrayList<Object>(serverIds);
                return code(new Wire().parseFrom(in, PB_RstDeletePersonsRsp.class).result);
            }
        }, callback);
    }

    /** 把管理员转给 newAdmin */
    public static void transferAdmin(final long newAdmin, Callback callback) {
        PB_RstChangeAdminReq req = new PB_RstChangeAdminReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        // The current user is sent as the old administrator.
        req.oldadmin = MoaApplication.getInstance2().getCurrentUserId();
        req.newadmin = newAdmin;
        request(ProtocolCodes.RST_CHANGE_ADMIN, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                info.data = newAdmin;
                return code(new Wire().parseFrom(in, PB_RstChangeAdminRsp.class).result);
            }
        }, callback);
    }

    /** 该成员离职前是否需要交接工作：data 为服务器的应答（need_transfer 为 1 时需要） */
    public void checkTransfer(long pid, Callback callback) {
        PB_RstCheckTransferReq req = new PB_RstCheckTransferReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = pid;
        request(ProtocolCodes.RST_CHECK_TRANSFER, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                PB_RstCheckTransferRsp rsp = new Wire().parseFrom(in, PB_RstCheckTransferRsp.class);
                // The whole reply is delivered so callers can read need_transfer themselves.
                info.data = rsp;
                return code(rsp.result);
            }
        }, callback);
    }

    /** 给未激活的成员发激活通知 */
    public static void sendActivateNotify(final long pid, Callback callback) {
        PB_RstSendNotifyReq req = new PB_RstSendNotifyReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = pid;
        request(ProtocolCodes.RST_SEND_NOTIFY, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                // data echoes the pid the notice was sent for.
                info.data = pid;
                return code(new Wire().parseFrom(in, PB_RstSendNotifyRsp.class).result);
            }
        }, callback);
    }

    /** 从服务器取请求里的联系人（不存入本地）；dataList 为联系人 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void fetchContactList(final ContactListRequest request, final Callback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Only serverId is taken from each entry; fetchPersons then asks for full data of
                // each.
                List<Long> ids = new ArrayList<Long>();
                if (request.idVersions != null) {
                    for (com.garsadex.pocket.common.vo.IdVersion iv : request.idVersions) {
                        ids.add(iv.serverId);
                    }
                }
                try {
                    CallbackInfo info = new CallbackInfo();
                    info.dataList = fetchPersons(ids);
                    callback.deliver(info);
                } catch (IOException e) {
                    CallbackUtils.errorCallback(callback, -1);
                }
            }
        };
        // Same threading rule as updateContacts: a new thread on the main looper, inline
        // otherwise.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            new Thread(r, TAG).start();
        } else {
            r.run();
        }
    }

    /** 已离职的人员，从 cursor 之后取 count 个；data 为 {@link RosterListResponse} */
    public static void getQuitContacts(final long cursor, final int count, final Callback callback) {
        com.garsadex.pocket.protobuf.PB_RstGetAllLeaveReq req = new com.garsadex.pocket.protobuf.PB_RstGetAllLeaveReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        // Cursor paging: pass nextCursor from one reply as cursor for the next.
        req.start_id = cursor;
        req.count = count;
        req.pc = new PersonContralBuilder().buildFullContral(RequestScope.PART);
        request(ProtocolCodes.RST_GET_ALL_LEAVE, req, new ResultReader() {
            @Override
            public int read(java.io.InputStream in, CallbackInfo<Object> info) throws IOException {
                com.garsadex.pocket.protobuf.PB_RstGetAllLeaveRsp rsp = new Wire().parseFrom(in,
                        com.garsadex.pocket.protobuf.PB_RstGetAllLeaveRsp.class);
                RosterListResponse list = new RosterListResponse();
                list.contacts = new ArrayList<Contact>();
                if (rsp.persons != null) {
                    ContactNet net = new ContactNet();
                    for (PB_Person p : rsp.persons) {
                        list.contacts.add(net.toContact(p));
                    }
                }
                // A reply without next_id gives nextCursor 0.
                list.nextCursor = rsp.next_id == null ? 0 : rsp.next_id;
                // Without a server total, the count of this page is used: a page of 20 with no
                // total reports 20.
                list.totalCount = rsp.total == null ? list.contacts.size() : rsp.total;
                info.data = list;
                // data is set even when the result is non-zero, but request then sends an error
                // callback instead of delivering it.
                return code(rsp.result);
            }
        }, callback);
    }
}
