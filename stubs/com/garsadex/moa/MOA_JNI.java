// Stand-in for the native MOA transport library (libmoa, reached through JNI in the original app),
// which is not in the tree. A pure-Java replacement written for this project: it talks to the
// server over TCP (or TLS) with the frame below, a design of our own that the server stand-in reads
// as well. The original wire format is unknown.
//
// FRAME (every integer big-endian, header 24 bytes, then the body):
//   offset size  field
//        0    2  magic       0x4D4F ("MO")
//        2    1  version     1
//        3    1  kind        1 REQ (client -> server), 2 RSP (server -> client), 3 PUSH (server -> client)
//        4    2  serverType  unsigned; module number (2 auth, 3 roster, 4 IM, 45 unified, ...)
//        6    4  operCode    protocol code, (serverType << 24) | n
//       10    2  serverFlag  unsigned; 0 = protobuf body, 8 = JSON body (UTF-8)
//       12    4  requestId   REQ: non-zero, fresh per call; RSP: the REQ's id; PUSH: 0
//       16    4  status      signed. REQ: timeout in seconds (informational);
//                            RSP: 0 OK, else an error code returned by remoteCall;
//                            PUSH: given to the app as MoaResult.localOperType (0 tells the app
//                            the MOA session is up, so send 0 only to a verified session, else 1)
//       20    4  bodyLen     0 .. 16 MiB
//       24    n  body        protobuf message bytes (or JSON), as the app built or expects them
// One TCP connection per tunnel; the client sends nothing but REQ frames, no greeting. A RSP
// frame answers the REQ with the same requestId; RSPs may come in any order and PUSH frames may
// come between them. A frame with a bad magic or version, or a length over the limit, closes the
// connection. Tunnel type 1 is plain TCP, type 2 ("SSL") is TLS through javax.net.ssl.
//
// The address is the one the app gives connectServer (its own settings); the system property
// moa.server=host:port points every tunnel at that address instead (for runs against a local
// server stand-in).
package com.garsadex.moa;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The transport: tunnels to the server, synchronous remote calls, and one blocking queue of local
 * connection events and server pushes. Instances are created freely and share all state.
 */
public class MOA_JNI {

    public static final int MAGIC = 0x4D4F;
    public static final int VERSION = 1;
    public static final int KIND_REQ = 1;
    public static final int KIND_RSP = 2;
    public static final int KIND_PUSH = 3;
    public static final int HEADER_SIZE = 24;
    public static final int MAX_BODY = 16 * 1024 * 1024;

    /** remoteCall results besides the server's own status: no answer in time, tunnel broken. */
    public static final int STATUS_TIMEOUT = 2;
    public static final int STATUS_SOCKET_ERROR = 3;

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final Map<Integer, Tunnel> TUNNELS = new ConcurrentHashMap<Integer, Tunnel>();
    private static final BlockingQueue<Event> EVENTS = new LinkedBlockingQueue<Event>();
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger(1);

    private static volatile String logFile;
    private static volatile int logMaxBytes;
    private static volatile int logLevel = 3;

    public MOA_JNI() {
    }

    /**
     * Starts connecting tunnel {@code tunnel} of {@code type} (1 plain, 2 TLS) to ip:port and
     * returns 0; the outcome comes later through recvMessage as a local event (0 connected,
     * 1 failed). A tunnel with the same id is closed first.
     */
    public int connectServer(final int tunnel, final int type, String ip, short port, boolean unused) {
        String host = ip;
        int portNumber = port & 0xFFFF;
        String override = System.getProperty("moa.server");
        if (override != null && override.lastIndexOf(':') > 0) {
            int colon = override.lastIndexOf(':');
            host = override.substring(0, colon);
            try {
                portNumber = Integer.parseInt(override.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                log(3, "bad moa.server: " + override);
                return -1;
            }
        }
        if (host == null || host.length() == 0) {
            return -1;
        }
        closeTunnel(tunnel);
        final Tunnel t = new Tunnel(tunnel);
        TUNNELS.put(tunnel, t);
        final String targetHost = host;
        final int targetPort = portNumber;
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    if (type == 2) {
                        SSLSocket ssl = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
                        socket = ssl;
                        ssl.connect(new InetSocketAddress(targetHost, targetPort), CONNECT_TIMEOUT_MS);
                        ssl.setSoTimeout(CONNECT_TIMEOUT_MS);
                        ssl.startHandshake();
                        ssl.setSoTimeout(0);
                    } else if (type == 1) {
                        socket = new Socket();
                        socket.connect(new InetSocketAddress(targetHost, targetPort), CONNECT_TIMEOUT_MS);
                    } else {
                        throw new IOException("unknown tunnel type " + type);
                    }
                    socket.setTcpNoDelay(true);
                    if (!t.open(socket)) {
                        return; // disconnected meanwhile
                    }
                } catch (Exception e) {
                    closeQuietly(socket);
                    log(3, "tunnel " + tunnel + " type " + type + " connect to " + targetHost + ":" + targetPort
                            + " failed: " + e);
                    if (TUNNELS.remove(tunnel, t)) {
                        EVENTS.add(Event.local(1, tunnel));
                    }
                    return;
                }
                log(6, "tunnel " + tunnel + " type " + type + " connected to " + targetHost + ":" + targetPort);
                EVENTS.add(Event.local(0, tunnel));
                t.readLoop();
            }
        }, "moa-tunnel-" + tunnel);
        connector.setDaemon(true);
        connector.start();
        return 0;
    }

    /** Closes the tunnel without posting an event; 0 when it existed. */
    public int disconnectServer(int tunnel) {
        return closeTunnel(tunnel) ? 0 : -1;
    }

    public boolean isConnected(int tunnel) {
        Tunnel t = TUNNELS.get(tunnel);
        return t != null && t.isOpen();
    }

    /**
     * Sends one request on the tunnel and waits up to timeoutSec for its answer. Returns the
     * answer's status (0 OK) and puts its body in out.objectBytes; STATUS_SOCKET_ERROR when the
     * tunnel is not connected or breaks, STATUS_TIMEOUT when no answer comes in time.
     */
    public int remoteCall(int tunnel, short serverType, int operCode, short serverFlag, byte[] body,
            MoaResult out, int timeoutSec) {
        if (out != null) {
            out.objectBytes = null;
        }
        Tunnel t = TUNNELS.get(tunnel);
        if (t == null || !t.isOpen()) {
            return STATUS_SOCKET_ERROR;
        }
        int requestId = NEXT_REQUEST_ID.getAndIncrement() & 0x7FFFFFFF;
        if (requestId == 0) {
            requestId = NEXT_REQUEST_ID.getAndIncrement() & 0x7FFFFFFF;
        }
        BlockingQueue<Frame> answer = new ArrayBlockingQueue<Frame>(1);
        t.pending.put(requestId, answer);
        try {
            Frame request = new Frame(KIND_REQ, serverType & 0xFFFF, operCode, serverFlag & 0xFFFF, requestId,
                    timeoutSec, body == null ? new byte[0] : body);
            log(7, "call tunnel " + tunnel + " server " + (serverType & 0xFFFF) + " code 0x"
                    + Integer.toHexString(operCode) + " id " + requestId + " bytes " + request.body.length);
            if (!t.write(request)) {
                return STATUS_SOCKET_ERROR;
            }
            Frame response = answer.poll(Math.max(timeoutSec, 1), TimeUnit.SECONDS);
            if (response == null) {
                log(3, "call 0x" + Integer.toHexString(operCode) + " id " + requestId + " timed out");
                return STATUS_TIMEOUT;
            }
            if (response.kind != KIND_RSP) {
                return STATUS_SOCKET_ERROR; // the tunnel closed while waiting
            }
            if (out != null && (response.status == 0 || response.body.length > 0)) {
                out.objectBytes = new ByteArrayInputStream(response.body);
            }
            return response.status;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return STATUS_TIMEOUT;
        } finally {
            t.pending.remove(requestId);
        }
    }

    /**
     * Blocks until a local connection event or a server push is there, overwrites every field of
     * out with it and returns 0. An interrupt ends the wait once with -1 and is not kept: the
     * app's reader (SyncWithThread) receives again on -1, and a kept interrupt made every later
     * wait end at once, so no event was ever taken (a native call ignores interrupts anyway).
     */
    public int recvMessage(MoaResult out) {
        Event e;
        try {
            e = EVENTS.take();
        } catch (InterruptedException ex) {
            return -1;
        }
        out.isLocal = e.isLocal;
        out.localOperType = e.localOperType;
        out.tunnel = e.tunnel;
        out.operType = e.operType;
        out.objectBytes = e.body == null ? null : new ByteArrayInputStream(e.body);
        return 0;
    }

    /** Lowercase hex MD5 of the file's contents; null when it cannot be read. */
    public String getFileHash(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            return hex(md5.digest());
        } catch (IOException e) {
            log(3, "hash of " + path + " failed: " + e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            closeQuietly(in);
        }
    }

    /** Lowercase hex MD5 of the bytes; null for null. */
    public String getStreamHash(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The transport's own log: appended to path, started afresh past maxBytes. */
    public void setNdkLogFile(String path, int maxBytes) {
        logMaxBytes = maxBytes;
        logFile = path;
    }

    /** Syslog-style level of the transport's own log: 3 errors (default), 6 info, 7 debug. */
    public void setNdkLogLevel(int level) {
        logLevel = level;
    }

    private static boolean closeTunnel(int tunnel) {
        Tunnel t = TUNNELS.remove(tunnel);
        if (t == null) {
            return false;
        }
        t.close(false);
        return true;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    private static synchronized void log(int level, String text) {
        String path = logFile;
        if (level > logLevel || path == null) {
            return;
        }
        File file = new File(path);
        if (logMaxBytes > 0 && file.length() > logMaxBytes) {
            file.delete();
        }
        FileWriter w = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            w = new FileWriter(file, true);
            w.write(new Date() + " [" + level + "] " + text + "\n");
        } catch (IOException ignored) {
            // the log is best effort
        } finally {
            closeQuietly(w);
        }
    }

    /** One frame of the wire format above. */
    static final class Frame {
        final int kind;
        final int serverType;
        final int operCode;
        final int serverFlag;
        final int requestId;
        final int status;
        final byte[] body;

        Frame(int kind, int serverType, int operCode, int serverFlag, int requestId, int status, byte[] body) {
            this.kind = kind;
            this.serverType = serverType;
            this.operCode = operCode;
            this.serverFlag = serverFlag;
            this.requestId = requestId;
            this.status = status;
            this.body = body;
        }

        void writeTo(DataOutputStream out) throws IOException {
            out.writeShort(MAGIC);
            out.writeByte(VERSION);
            out.writeByte(kind);
            out.writeShort(serverType);
            out.writeInt(operCode);
            out.writeShort(serverFlag);
            out.writeInt(requestId);
            out.writeInt(status);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        static Frame readFrom(DataInputStream in) throws IOException {
            int magic = in.readUnsignedShort();
            int version = in.readUnsignedByte();
            if (magic != MAGIC || version != VERSION) {
                throw new IOException("bad frame header");
            }
            int kind = in.readUnsignedByte();
            int serverType = in.readUnsignedShort();
            int operCode = in.readInt();
            int serverFlag = in.readUnsignedShort();
            int requestId = in.readInt();
            int status = in.readInt();
            int length = in.readInt();
            if (length < 0 || length > MAX_BODY) {
                throw new IOException("bad frame length " + length);
            }
            byte[] body = new byte[length];
            in.readFully(body);
            return new Frame(kind, serverType, operCode, serverFlag, requestId, status, body);
        }
    }

    /** A local connection event or a server push, as recvMessage hands it out. */
    static final class Event {
        final boolean isLocal;
        final int localOperType;
        final int tunnel;
        final int operType;
        final byte[] body;

        private Event(boolean isLocal, int localOperType, int tunnel, int operType, byte[] body) {
            this.isLocal = isLocal;
            this.localOperType = localOperType;
            this.tunnel = tunnel;
            this.operType = operType;
            this.body = body;
        }

        static Event local(int what, int tunnel) {
            return new Event(true, what, tunnel, 0, null);
        }

        static Event push(Frame f, int tunnel) {
            return new Event(false, f.status, tunnel, f.operCode, f.body);
        }
    }

    /** One connection: its socket, its writer lock and the calls waiting for an answer. */
    static final class Tunnel {
        final int id;
        final Map<Integer, BlockingQueue<Frame>> pending = new ConcurrentHashMap<Integer, BlockingQueue<Frame>>();
        private Socket socket;
        private DataOutputStream out;
        private boolean closed;

        Tunnel(int id) {
            this.id = id;
        }

        synchronized boolean open(Socket s) throws IOException {
            if (closed) {
                closeQuietly(s);
                return false;
            }
            socket = s;
            out = new DataOutputStream(new java.io.BufferedOutputStream(s.getOutputStream()));
            return true;
        }

        synchronized boolean isOpen() {
            return socket != null && !closed;
        }

        boolean write(Frame f) {
            synchronized (this) {
                if (socket == null || closed) {
                    return false;
                }
                try {
                    f.writeTo(out);
                    return true;
                } catch (IOException e) {
                    log(3, "tunnel " + id + " write failed: " + e);
                }
            }
            lost();
            return false;
        }

        void readLoop() {
            try {
                DataInputStream in;
                synchronized (this) {
                    if (socket == null || closed) {
                        return;
                    }
                    in = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
                }
                while (true) {
                    Frame f = Frame.readFrom(in);
                    if (f.kind == KIND_RSP) {
                        BlockingQueue<Frame> waiter = pending.get(f.requestId);
                        if (waiter != null) {
                            waiter.offer(f);
                        } else {
                            log(6, "tunnel " + id + " late answer id " + f.requestId);
                        }
                    } else if (f.kind == KIND_PUSH) {
                        log(7, "tunnel " + id + " push 0x" + Integer.toHexString(f.operCode));
                        EVENTS.add(Event.push(f, id));
                    } else {
                        throw new IOException("unexpected frame kind " + f.kind);
                    }
                }
            } catch (EOFException e) {
                log(6, "tunnel " + id + " closed by the server");
            } catch (IOException e) {
                if (isOpen()) {
                    log(3, "tunnel " + id + " read failed: " + e);
                }
            }
            lost();
        }

        /** The connection broke by itself: forget the tunnel and tell the app (event 2). */
        private void lost() {
            if (TUNNELS.remove(id, this)) {
                close(true);
            }
        }

        void close(boolean announce) {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                closeQuietly(socket);
            }
            Frame broken = new Frame(0, 0, 0, 0, 0, STATUS_SOCKET_ERROR, new byte[0]);
            for (BlockingQueue<Frame> waiter : pending.values()) {
                waiter.offer(broken);
            }
            if (announce) {
                EVENTS.add(Event.local(2, id));
            }
        }
    }
}
