// Stand-in for the company server (not part of the app), so the app and tests run without it.
// It speaks the frame of com.garsadex.moa.MOA_JNI (our own design, see that file) on a loopback
// port, answers each request by its protocol code from the Store, and can push frames to the
// connected clients. Codes without a handler get an empty answer with result 0 and are logged.
// It serves the data file's company and each company registered from the login screen: each has
// its own Store and handlers (a MoaServer of its own on this listener), and a connection is the
// company's whose account or ticket logged in on it (Handlers hands the login over).
//
// Run:  java -cp <classes and libs> com.garsadex.moaserver.MoaServer [port] [data.json]
//       port 0 (default) = any free port; it prints the ports it listens on. The app (or a test)
//       is pointed at it with -Dmoa.server=127.0.0.1:<port> or its connection settings.
//       -Dmoaserver.host=<address> binds another address; -Dmoaserver.fileHost=<address> is the
//       host put in upload/download answers (default the bound address).
package com.garsadex.moaserver;

import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The server: listener, sessions, frame I/O and the dispatcher by protocol code. */
public class MoaServer {

    /** Answers one request; returns a Message (protobuf answer) or a String (JSON answer). */
    public interface Handler {
        Object handle(Session session, byte[] body) throws Exception;
    }

    /** Any answer whose only known field is result (tag 1 in nearly every PB_*Rsp). */
    public static final class ResultOnly extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT32)
        public Integer result;

        public ResultOnly() {
        }

        public ResultOnly(int result) {
            this.result = result;
        }
    }

    private static final String DEFAULT_DATA = "stubs/com/garsadex/moaserver/data.json";

    final Store store;
    /** The server of the data file's company, which listens; a registered company's server is served on it. */
    final MoaServer home;
    /** home's list: home, then each registered company's server. */
    private final List<MoaServer> companies;
    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    private final Set<Session> sessions;
    private final Set<Integer> openCodes = new java.util.HashSet<Integer>();
    private final ServerSocket listener;
    final FileHttp http;

    private MoaServer(Store store, String host, int port) throws IOException {
        this.store = store;
        home = this;
        companies = new CopyOnWriteArrayList<MoaServer>(Collections.singletonList(this));
        sessions = ConcurrentHashMap.newKeySet();
        InetAddress address = InetAddress.getByName(host);
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(address, port));
        http = new FileHttp(store, address);
        registerHandlers();
    }

    /** A registered company's server: its Store and handlers, its own file port, home's listener and connections. */
    private MoaServer(Store store, MoaServer home) throws IOException {
        this.store = store;
        this.home = home;
        companies = home.companies;
        sessions = home.sessions;
        listener = home.listener;
        http = new FileHttp(store, listener.getInetAddress());
        registerHandlers();
    }

    private void registerHandlers() {
        int[] open = {ProtocolCodes.SYSTEM_CONNECT, ProtocolCodes.SYSTEM_AUTH, ProtocolCodes.SYSTEM_TOKEN,
                ProtocolCodes.SYSTEM_DEVICE_BIND, ProtocolCodes.SYSTEM_TIME_SYNC, ProtocolCodes.SYSTEM_SMS_CODE,
                ProtocolCodes.SYSTEM_CHECK_SMS_CODE, ProtocolCodes.SYSTEM_REGISTER, ProtocolCodes.SYSTEM_RESET_PASSWORD,
                ProtocolCodes.SYSTEM_CHECK_ACCOUNT, ProtocolCodes.VPN_HEARTBEAT, ProtocolCodes.SECURE_VERIFY_TICKET,
                ProtocolCodes.FRAME_ANONYMOUS_QUERY, ProtocolCodes.UNREG_DEVICE_INFO, ProtocolCodes.JOIN_DOMAIN, ProtocolCodes.SEARCH_DOMAIN,
                ProtocolCodes.SET_REG_PASSWORD, ProtocolCodes.SET_REG_USERNAME};
        for (int code : open) {
            openCodes.add(code);
        }
        Handlers.register(this);
        AddressBookHandlers.register(this);
        CustomerHandlers.register(this);
        CustomerSmsHandlers.register(this);
        ProductHandlers.register(this);
        OrderHandlers.register(this);
        ContractHandlers.register(this);
        PaymentHandlers.register(this);
        ApprovalHandlers.register(this);
        WorkflowManageHandlers.register(this);
        AttendanceHandlers.register(this);
        TaskHandlers.register(this);
        WorkReportHandlers.register(this);
        SalesOppHandlers.register(this);
        CustomerSeaHandlers.register(this);
        ScheduleHandlers.register(this);
        PlanWorkHandlers.register(this);
        SubscribeHandlers.register(this);
        SearchHandlers.register(this);
        SettingsHandlers.register(this);
        ExpensesHandlers.register(this);
        StoreHandlers.register(this);
        LegworkHandlers.register(this);
        WorkTrackHandlers.register(this);
        AttachmentHandlers.register(this);
        StatisticsHandlers.register(this);
        CloudHandlers.register(this);
        AclHandlers.register(this);
        RosterAdminHandlers.register(this);
        NoticeHandlers.register(this);
        MomentHandlers.register(this);
        CrmAnalysisHandlers.register(this);
        BirthdayHandlers.register(this);
        ReplyHandlers.register(this);
        GroupChatHandlers.register(this);
        AppCenterHandlers.register(this);
        NoteHandlers.register(this);
        ChatHandlers.register(this);
    }

    /** Serves the Store's company (registered from the login screen) beside the others; returns its server. */
    MoaServer addCompany(Store companyStore) throws IOException {
        MoaServer company = new MoaServer(companyStore, home);
        companies.add(company);
        return company;
    }

    /** The server of the company that has the account, else home. */
    MoaServer companyOf(String account) {
        for (MoaServer c : companies) {
            if (c.store.byAccount(account) != null) {
                return c;
            }
        }
        return home;
    }

    /** The server of the company with the number (申请加入 asks by it before login), else home. */
    MoaServer companyOfDid(Long did) {
        for (MoaServer c : companies) {
            if (did != null && c.store.company.did == did) {
                return c;
            }
        }
        return home;
    }

    /** The server of the company that issued the ticket, else home. */
    MoaServer companyOfTicket(byte[] ticket) {
        for (MoaServer c : companies) {
            if (c.store.ticketOwner(ticket) != 0) {
                return c;
            }
        }
        return home;
    }

    /** Starts a server on host:port (0 = any free port) with the data read from dataFile. */
    public static MoaServer start(String host, int port, Reader dataFile) throws IOException {
        final MoaServer server = new MoaServer(new Store(dataFile), host, port);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "moaserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String host = System.getProperty("moaserver.host", "127.0.0.1");
        Reader data = openData(args.length > 1 ? args[1] : null);
        MoaServer server;
        try {
            server = start(host, port, data);
        } finally {
            data.close();
        }
        System.out.println("MOA server stand-in listening on " + host + ":" + server.port()
                + " (files over HTTP on port " + server.httpPort() + "); company " + server.store.company.name);
        System.out.println("Point clients at it with -Dmoa.server=" + host + ":" + server.port());
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The data file: the given path, else stubs/.../data.json from the working directory, else the class path. */
    static Reader openData(String path) throws IOException {
        InputStream in;
        if (path != null) {
            in = new FileInputStream(path);
        } else if (new File(DEFAULT_DATA).isFile()) {
            in = new FileInputStream(DEFAULT_DATA);
        } else {
            in = MoaServer.class.getResourceAsStream("data.json");
            if (in == null) {
                throw new IOException("no data file: give its path as the second argument");
            }
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public int port() {
        return listener.getLocalPort();
    }

    public int httpPort() {
        return http.port();
    }

    public Store store() {
        return store;
    }

    public void close() {
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Session s : sessions) {
            s.close();
        }
        for (MoaServer c : companies) {
            c.http.stop();
        }
    }

    void on(int code, Handler handler) {
        handlers.put(code, handler);
    }

    /** The handler registered for the code, or null. */
    Handler handler(int code) {
        return handlers.get(code);
    }

    /**
     * Pushes a message to every session of the person (all sessions of this company when pid is
     * 0); returns how many got it.
     */
    public int push(long pid, int code, Message message) {
        byte[] body = message.toByteArray();
        int n = 0;
        for (Session s : sessions) {
            if (s.pid != 0 && s.company == this && (pid == 0 || s.pid == pid)) {
                if (s.write(MOA_JNI.KIND_PUSH, code >>> 24, code, 0, 0, s.verified ? 0 : 1, body)) {
                    n++;
                }
            }
        }
        return n;
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                socket.setTcpNoDelay(true);
                Session s = new Session(socket);
                sessions.add(s);
                Thread t = new Thread(s, "moaserver-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /**
     * Answers one request (also each UNIFIED_REQ sub-request): the handler's answer, else (no
     * handler) INVALID_OPERATION. Requests before login get SESSION_EXPIRED.
     */
    byte[] dispatch(Session s, int code, byte[] body, boolean json) {
        Handler h = handlers.get(code);
        Object answer;
        if (s.pid == 0 && !openCodes.contains(code) && (code >>> 24) != 13) {
            log("0x" + Integer.toHexString(code) + " " + codeName(code) + " before login: refused");
            answer = json ? "{\"result\":" + ErrorCodes.SESSION_EXPIRED + "}" : new ResultOnly(ErrorCodes.SESSION_EXPIRED);
        } else if (h == null) {
            log("no handler for 0x" + Integer.toHexString(code) + " " + codeName(code) + " (pid " + s.pid + ")");
            answer = json ? "{\"result\":" + ErrorCodes.INVALID_OPERATION + "}" : new ResultOnly(ErrorCodes.INVALID_OPERATION);
        } else {
            try {
                answer = h.handle(s, body);
            } catch (Exception e) {
                log("0x" + Integer.toHexString(code) + " " + codeName(code) + " failed: " + e);
                answer = json ? "{\"result\":" + ErrorCodes.INVALID_PARAM + "}" : new ResultOnly(ErrorCodes.INVALID_PARAM);
            }
        }
        if (answer instanceof String) {
            return ((String) answer).getBytes(StandardCharsets.UTF_8);
        }
        return answer == null ? new byte[0] : ((Message) answer).toByteArray();
    }

    private static Map<Integer, String> names;

    /** The ProtocolCodes constant name of a code, for the log. */
    static synchronized String codeName(int code) {
        if (names == null) {
            names = new HashMap<Integer, String>();
            for (Field f : ProtocolCodes.class.getFields()) {
                if (f.getType() == int.class && Modifier.isStatic(f.getModifiers()) && f.getName().length() > 3) {
                    try {
                        names.put(f.getInt(null), f.getName());
                    } catch (IllegalAccessException ignored) {
                        // public constants only
                    }
                }
            }
        }
        String name = names.get(code);
        return name == null ? "?" : name;
    }

    static void log(String text) {
        System.out.println("[moaserver] " + text);
    }

    /** One client connection: reads REQ frames, writes RSP and PUSH frames. */
    public final class Session implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        /** The server of the company whose person logs in on this connection: home until a login hands it over. */
        volatile MoaServer company = MoaServer.this;
        /** The person logged in on this connection (0 = none) and whether the ticket was verified. */
        volatile long pid;
        volatile boolean verified;
        /** Login in progress: the account and the seed sent with its SYSTEM_CONNECT answer. */
        String loginAccount;
        byte[] authSeed;
        /** The person who logged out on this connection last (the app unregisters his device after it). */
        volatile long loggedOutPid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public long pid() {
            return pid;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int magic = in.readUnsignedShort();
                    int version = in.readUnsignedByte();
                    int kind = in.readUnsignedByte();
                    int serverType = in.readUnsignedShort();
                    int code = in.readInt();
                    int flag = in.readUnsignedShort();
                    int requestId = in.readInt();
                    in.readInt(); // the client's timeout
                    int length = in.readInt();
                    if (magic != MOA_JNI.MAGIC || version != MOA_JNI.VERSION || kind != MOA_JNI.KIND_REQ
                            || length < 0 || length > MOA_JNI.MAX_BODY) {
                        throw new IOException("bad frame header");
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (serverType != (code >>> 24)) {
                        log("0x" + Integer.toHexString(code) + " sent as server type " + serverType);
                    }
                    byte[] answer = company.dispatch(this, code, body, flag == 8);
                    write(MOA_JNI.KIND_RSP, serverType, code, flag, requestId, 0, answer);
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log("connection " + socket.getPort() + ": " + e);
                }
            }
            close();
        }

        synchronized boolean write(int kind, int serverType, int code, int flag, int requestId, int status, byte[] body) {
            try {
                out.writeShort(MOA_JNI.MAGIC);
                out.writeByte(MOA_JNI.VERSION);
                out.writeByte(kind);
                out.writeShort(serverType);
                out.writeInt(code);
                out.writeShort(flag);
                out.writeInt(requestId);
                out.writeInt(status);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
