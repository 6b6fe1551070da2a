// Stand-in for the company server (not part of the app): its in-memory store, filled from
// data.json next to this file and from what clients send. A company registered from the login
// screen gets a Store of its own (its administrator, his top department, what every company has).
package com.garsadex.moaserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Company, persons, groups, apps, products, tickets, chat messages, files and workflow records. */
public class Store {

    /** The data file's shape. */
    static class Data {
        Company company;
        List<Person> persons = new ArrayList<Person>();
        List<Group> groups = new ArrayList<Group>();
        List<App> apps = new ArrayList<App>();
        List<String> products = new ArrayList<String>();
        List<JsonObject> attendance = new ArrayList<JsonObject>(); // attendance rules (AttendanceHandlers)
        List<JsonObject> custmSeas = new ArrayList<JsonObject>(); // public customer seas and their customers (CustomerSeaHandlers)
        List<JsonObject> subscriptions = new ArrayList<JsonObject>(); // subscription accounts (SubscribeHandlers)
        JsonObject service; // the service desk's public contacts (SettingsHandlers)
        List<JsonObject> consumeTypes = new ArrayList<JsonObject>(); // expense types (ExpensesHandlers)
        List<JsonObject> storeProducts = new ArrayList<JsonObject>(); // the app store's catalogue (StoreHandlers)
        JsonObject regions; // the provinces, cities and counties invoices are sent to, with its version (StoreHandlers)
        List<JsonObject> webAppIcons = new ArrayList<JsonObject>(); // icons offered for web apps (AppCenterHandlers)
        JsonObject crmProduct; // CRM product classes, units and products (ProductHandlers)
        JsonObject worktrack; // work track: upload frequency and location times (WorkTrackHandlers)
        JsonObject legwork; // field visits: the config and the fixed copy-to persons (LegworkHandlers)
        List<String> momentFixedLabels = new ArrayList<String>(); // moments: the company's fixed labels (MomentHandlers)
        JsonObject client; // the newest client: version, url, info (Handlers)
        JsonObject recommend; // the recommend-a-friend program and what each person earned (StatisticsHandlers)
        List<JsonObject> processes = new ArrayList<JsonObject>(); // approval types, their forms and steps (WorkflowManageHandlers)
        JsonObject customer; // customer types, the group SMS' allotment, sign and filtered words (CustomerHandlers, CustomerSmsHandlers)
    }

    static class Company {
        long did;
        String name;
        String domain;
        int version;
        long create_time; // when the company was set up (FIND_DOMAIN)
        String initial_password; // a person added by an administrator logs in with it first
        String server_version; // what the login answers as the server's version
        boolean disbanded; // 解散单位 (DELETE_DOMAIN): no one logs in any more
        int is_private_cloud; // 1: the company's server is a private cloud, 0: the public cloud (the login and ticket check answer it)
    }

    static class Person {
        long pid;
        String account;
        String password;
        String name;
        String sex;
        String position;
        String phone;
        String tel; // a second number, the office line (sent as WORK)
        String email;
        boolean admin;
        String employee_id; // job number
        String status; // PB_PersonStatus name; none = ONWORK (RosterAdminHandlers sets LEAVE, INIT for one added)
        long leave_time; // when set as LEAVE (ms)
        List<Long> apps = new ArrayList<Long>();
        List<Integer> modules = new ArrayList<Integer>();
        Map<String, List<Long>> permits = new LinkedHashMap<String, List<Long>>(); // module: the groups he sees there
        int hide_account; // 1: his number is hidden (privacy settings)
        String birth; // birthday, yyyy-MM-dd (the birthday chat's month card)
        boolean desk; // the service desk (意见反馈 chats with it): no member of the company, found by its id only
        Map<String, byte[]> privacy = new LinkedHashMap<String, byte[]>(); // 更多隐私数据 (PB_Person._extends): name, data as sent
        transient byte[] digest; // what clients send for the password
    }

    static class Group {
        long gid;
        String type;
        String name;
        long parent;
        long owner;
        int version;
        List<Long> pids = new ArrayList<Long>();
        String relatedInfo; // a discussion group (GT_JOB_RELATED): what it discusses, as JSON
    }

    static class App {
        long appid;
        String name;
        String desc;
        int version;
        int type; // 0 built-in, 1 web app, 3 third-party app
        int servertype; // built-in: the module it opens
        String url; // web app
        JsonObject android; // third-party app: its start information (packet_name, download_url, jump_info, action)
        long no; // sort number
    }

    /** One stored chat message: the request's protobuf bytes with the server's id and time. */
    static class ChatMessage {
        final long id;
        final long fromPid;
        final long toPid; // user message: the receiver; group message: 0
        final long gid; // group message: the group; user message: 0
        final byte[] body; // PB_ImUserMessage or PB_ImGroupMessage as stored

        ChatMessage(long id, long fromPid, long toPid, long gid, byte[] body) {
            this.id = id;
            this.fromPid = fromPid;
            this.toPid = toPid;
            this.gid = gid;
            this.body = body;
        }
    }

    /** An uploaded file. */
    static class StoredFile {
        byte[] bytes;
        String type;
        boolean confirmed;
    }

    final Company company;
    final Map<Long, Person> persons = new LinkedHashMap<Long, Person>();
    final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    final Map<Long, App> apps = new LinkedHashMap<Long, App>();
    final List<String> products;
    final List<JsonObject> attendance;
    final List<JsonObject> custmSeas;
    final List<JsonObject> subscriptions;
    final JsonObject service;
    final List<JsonObject> consumeTypes;
    final List<JsonObject> storeProducts;
    final JsonObject regions;
    final List<JsonObject> webAppIcons;
    final JsonObject crmProduct;
    final JsonObject worktrack;
    final JsonObject legwork;
    final List<String> momentFixedLabels;
    final JsonObject client;
    final JsonObject recommend;
    final JsonObject customer;

    private final Set<String> bought = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Long> tickets = new ConcurrentHashMap<String, Long>();
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
    final Map<String, String> uploadTokens = new ConcurrentHashMap<String, String>();
    /** Web login codes (SettingsHandlers): code -> {when the web page asked for it, pid who confirmed it (0: none yet)}. */
    final Map<String, long[]> webLogins = new ConcurrentHashMap<String, long[]>();
    /**
     * The last SMS code sent to each phone number or account (Handlers: SYSTEM_SMS_CODE, CHANGE_ACCOUNT);
     * a registered company's Store shares home's, as a phone gets its codes whichever company sends them.
     */
    private Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /**
     * A company registered from the login screen (Handlers: SYSTEM_REGISTER, SET_REG_PASSWORD,
     * SET_REG_USERNAME), kept by its registration ticket in the data file's company's Store: the
     * number and name asked for, then the company and its first user, its administrator, who are
     * also those of the company's own Store (MoaServer.addCompany).
     */
    static class Registration {
        String phone;
        String name;
        Company company; // set with the password
        Person admin;
    }

    /** Registrations by ticket; guarded by this Store. */
    final Map<Integer, Registration> registrations = new LinkedHashMap<Integer, Registration>();

    /** For tests: the name the administrator of the registered company gave himself, or null. */
    public synchronized String registeredAdminName(String companyName) {
        for (Registration r : registrations.values()) {
            if (r.company != null && r.company.name.equals(companyName)) {
                return r.admin.name;
            }
        }
        return null;
    }

    /** Workflow records by collection (definitions, instances, catalogs), each a JSON object with an "id". */
    private final Map<String, Map<Long, JsonObject>> workflow = new LinkedHashMap<String, Map<Long, JsonObject>>();
    private final SecureRandom random = new SecureRandom();
    /** Customers by id, as the customer service (CustomerHandlers) keeps them; guarded by this Store. */
    final Map<Long, com.garsadex.pocket.protobuf.PB_Customer> customers = new LinkedHashMap<Long, com.garsadex.pocket.protobuf.PB_Customer>();

    /** The stored customers, oldest first (read by tests). */
    public synchronized List<com.garsadex.pocket.protobuf.PB_Customer> customers() {
        return new ArrayList<com.garsadex.pocket.protobuf.PB_Customer>(customers.values());
    }

    /** Contracts (ContractHandlers) and received payments/refunds (PaymentHandlers) by id; guarded by this Store. */
    final Map<Long, com.garsadex.pocket.protobuf.order.PB_Contract> contracts = new LinkedHashMap<Long, com.garsadex.pocket.protobuf.order.PB_Contract>();
    final Map<Long, com.garsadex.pocket.protobuf.order.PB_ReceivedPayments> payments = new LinkedHashMap<Long, com.garsadex.pocket.protobuf.order.PB_ReceivedPayments>();

    /** The stored contracts, oldest first (read by tests). */
    public synchronized List<com.garsadex.pocket.protobuf.order.PB_Contract> contracts() {
        return new ArrayList<com.garsadex.pocket.protobuf.order.PB_Contract>(contracts.values());
    }

    /** CRM products (ProductHandlers) and orders (OrderHandlers) by id; guarded by this Store. */
    final Map<Long, com.garsadex.pocket.protobuf.product.PB_Product> crmProducts = new LinkedHashMap<Long, com.garsadex.pocket.protobuf.product.PB_Product>();
    final Map<Long, com.garsadex.pocket.protobuf.order.PB_Order> orders = new LinkedHashMap<Long, com.garsadex.pocket.protobuf.order.PB_Order>();
    /** The approvers of orders, payments and refunds (订单管理 → 审批设置, OrderHandlers); null until set. */
    com.garsadex.pocket.protobuf.order.PB_VerifyPerson verifyPerson;

    /** The stored orders, oldest first (read by tests). */
    public synchronized List<com.garsadex.pocket.protobuf.order.PB_Order> orders() {
        return new ArrayList<com.garsadex.pocket.protobuf.order.PB_Order>(orders.values());
    }

    /** The stored CRM products (read by tests). */
    public synchronized List<com.garsadex.pocket.protobuf.product.PB_Product> crmProducts() {
        return new ArrayList<com.garsadex.pocket.protobuf.product.PB_Product>(crmProducts.values());
    }

    /** The stored payments and refunds, oldest first (read by tests). */
    public synchronized List<com.garsadex.pocket.protobuf.order.PB_ReceivedPayments> payments() {
        return new ArrayList<com.garsadex.pocket.protobuf.order.PB_ReceivedPayments>(payments.values());
    }

    Store(Reader dataFile) throws IOException {
        this(read(dataFile));
    }

    private static Data read(Reader dataFile) throws IOException {
        Data data = new Gson().fromJson(dataFile, Data.class);
        if (data == null || data.company == null) {
            throw new IOException("data file has no company");
        }
        return data;
    }

    /**
     * The Store of a company registered from the login screen: its administrator, its only member,
     * in a top department named after it; the service desk; what home gives every company (the
     * newest client, the service contacts, the app store's catalogue, the expense and customer
     * types, the fixed moment labels, the recommend program, the track frequencies and phone
     * regions, the field visits' config); none of home's people, apps, rules or records.
     */
    Store(Store home, Company company, Person admin) {
        this(registered(home, company, admin));
        smsCodes = home.smsCodes;
    }

    private static Data registered(Store home, Company company, Person admin) {
        Data d = new Data();
        d.company = company;
        d.persons.add(admin);
        for (Person p : home.persons.values()) {
            if (p.desk) {
                d.persons.add(p);
            }
        }
        Group top = new Group();
        top.gid = home.newId();
        top.type = "GT_ORGAN";
        top.name = company.name;
        top.owner = admin.pid;
        top.version = 1;
        top.pids.add(admin.pid);
        d.groups.add(top);
        d.client = home.client;
        d.service = home.service;
        d.storeProducts = home.storeProducts;
        d.regions = home.regions;
        d.consumeTypes = home.consumeTypes;
        d.customer = copy(home.customer);
        d.momentFixedLabels = home.momentFixedLabels;
        d.recommend = home.recommend;
        d.worktrack = copy(home.worktrack);
        if (d.worktrack != null) {
            d.worktrack.addProperty("manager", admin.pid);
            d.worktrack.add("times", new JsonArray());
            d.worktrack.add("agreed", new JsonArray());
        }
        d.legwork = copy(home.legwork);
        if (d.legwork != null) {
            d.legwork.add("spec_cc", new JsonArray());
        }
        return d;
    }

    private static JsonObject copy(JsonObject o) {
        return o == null ? null : new com.google.gson.JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private Store(Data data) {
        company = data.company;
        for (Person p : data.persons) {
            p.digest = p.digest != null ? p.digest : passwordDigest(p.password);
            persons.put(p.pid, p);
        }
        for (Group g : data.groups) {
            groups.put(g.gid, g);
        }
        for (App a : data.apps) {
            apps.put(a.appid, a);
        }
        products = data.products;
        attendance = data.attendance;
        custmSeas = data.custmSeas;
        subscriptions = data.subscriptions;
        service = data.service;
        consumeTypes = data.consumeTypes;
        storeProducts = data.storeProducts;
        regions = data.regions;
        webAppIcons = data.webAppIcons;
        crmProduct = data.crmProduct;
        worktrack = data.worktrack;
        legwork = data.legwork;
        momentFixedLabels = data.momentFixedLabels;
        client = data.client;
        recommend = data.recommend;
        customer = data.customer;
        for (JsonObject p : data.processes) {
            saveRecord("process", p, 0);
        }
    }

    // ---------------------------------------------------------------- accounts and tickets

    synchronized Person byAccount(String account) {
        if (account == null) {
            return null;
        }
        for (Person p : persons.values()) {
            if (account.equalsIgnoreCase(p.account) || account.equals(p.phone)) {
                return p;
            }
        }
        return null;
    }

    /** The digest the client sends for a password: raw MD5 of its bytes (BytesDigest.digest). */
    static byte[] passwordDigest(String password) {
        return md5((password == null ? "" : password).getBytes());
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /**
     * A new ticket for the person: 32 hex characters as ASCII bytes, because the app also sends
     * it as text (new String(ticket)) in the workflow URLs' t parameter.
     */
    byte[] issueTicket(long pid) {
        String ticket = hex(randomBytes(16));
        tickets.put(ticket, pid);
        return ticket.getBytes(StandardCharsets.US_ASCII);
    }

    /** The pid the ticket was issued to, or 0. */
    long ticketOwner(byte[] ticket) {
        return ticket == null ? 0 : ticketOwner(new String(ticket, StandardCharsets.US_ASCII));
    }

    long ticketOwner(String ticket) {
        Long pid = ticket == null ? null : tickets.get(ticket);
        return pid == null ? 0 : pid;
    }

    void dropTickets(long pid) {
        tickets.values().removeAll(Collections.singleton(pid));
    }

    synchronized boolean passwordMatches(Person p, byte[] digest) {
        return digest != null && MessageDigest.isEqual(p.digest, digest);
    }

    synchronized void setPassword(Person p, byte[] digest) {
        p.digest = digest;
        p.password = null;
    }

    /** "Sends" a new 4-digit SMS code to the number (logged) and keeps it as the one the number must give. */
    String sendSmsCode(String number) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(number, code);
        MoaServer.log("SMS code " + code + " sent to " + number);
        return code;
    }

    /** Whether code is the last SMS code sent to the number; a matching code is used up. */
    boolean takeSmsCode(String number, String code) {
        return number != null && code != null && smsCodes.remove(number, code.trim());
    }

    /** For tests (the phone's SMS inbox): the last code sent to the number, or null. */
    public String smsCode(String number) {
        return smsCodes.get(number);
    }

    // ---------------------------------------------------------------- products

    /** Whether the company bought the product. Nothing is bought unless a test marks it. */
    public boolean isBought(String product) {
        return bought.contains(product);
    }

    /** For tests only: marks a product bought (the real server does it on payment). */
    public void markBought(String product) {
        bought.add(product);
    }

    // ---------------------------------------------------------------- groups

    synchronized List<Group> groupsOf(long pid) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (g.pids.contains(pid)) {
                list.add(g);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- chat

    long newId() {
        return nextId.incrementAndGet();
    }

    /** A group's next message id: each group numbers its own messages from 11 on, the sequence the app checks. */
    synchronized long nextGroupMessageId(long gid) {
        long last = 10;
        for (ChatMessage m : messages) {
            if (m.gid == gid) {
                last = Math.max(last, m.id);
            }
        }
        return last + 1;
    }

    synchronized ChatMessage addMessage(long id, long fromPid, long toPid, long gid, byte[] body) {
        ChatMessage m = new ChatMessage(id, fromPid, toPid, gid, body);
        messages.add(m);
        return m;
    }

    /** User messages to or from pid after the cursor. */
    synchronized List<ChatMessage> userMessages(long pid, long after) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        for (ChatMessage m : messages) {
            if (m.gid == 0 && m.id > after && (m.toPid == pid || m.fromPid == pid)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Group messages after the cursor (forward) or before it (backward, newest first), at most count. */
    synchronized List<ChatMessage> groupMessages(long gid, long cursor, boolean backward, int count) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        for (int i = backward ? messages.size() - 1 : 0; backward ? i >= 0 : i < messages.size(); i += backward ? -1 : 1) {
            ChatMessage m = messages.get(i);
            boolean inRange = backward ? (cursor <= 0 || m.id < cursor) : m.id > cursor;
            if (m.gid == gid && inRange) {
                list.add(m);
                if (count > 0 && list.size() >= count) {
                    break;
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- workflow

    /** Adds or replaces a record (by its "id"; a new one gets an id) and returns it. */
    synchronized JsonObject saveRecord(String collection, JsonObject record, long ownerPid) {
        Map<Long, JsonObject> records = records(collection);
        long id = record.has("id") && record.get("id").isJsonPrimitive() ? record.get("id").getAsLong() : 0;
        if (id <= 0 || !records.containsKey(id)) {
            id = id > 0 ? id : newId();
            record.addProperty("createUser", ownerPid);
            record.addProperty("createTime", System.currentTimeMillis());
        }
        record.addProperty("id", id);
        record.addProperty("lastUpdate", System.currentTimeMillis());
        records.put(id, record);
        return record;
    }

    /** For tests: the workflow records of a collection ("process", "instance", ...). */
    public synchronized JsonArray workflowRecords(String collection) {
        return listRecords(collection, null, null);
    }

    synchronized JsonObject record(String collection, long id) {
        return records(collection).get(id);
    }

    synchronized boolean deleteRecord(String collection, long id) {
        return records(collection).remove(id) != null;
    }

    synchronized JsonArray listRecords(String collection, String field, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject o : records(collection).values()) {
            JsonElement v = field == null ? null : o.get(field);
            if (field == null || (v != null && v.isJsonPrimitive() && v.getAsString().equals(value))) {
                list.add(o);
            }
        }
        return list;
    }

    private Map<Long, JsonObject> records(String collection) {
        Map<Long, JsonObject> m = workflow.get(collection);
        if (m == null) {
            m = new LinkedHashMap<Long, JsonObject>();
            workflow.put(collection, m);
        }
        return m;
    }
}
