// Stand-in for the company server (not part of the app): the file side over HTTP on loopback.
// Uploads come as a Qiniu-style form upload (multipart POST / with token, key, file), with a
// token the FILE_UPLOAD answer issued; downloads are GET /f/<hash>, the URL FILE_DOWNLOAD gives.
// The web version's login page asks GET /weblogin for a code (SettingsHandlers).
package com.garsadex.moaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Keeps uploaded bytes in the Store and serves them back. */
class FileHttp implements HttpHandler {

    private final Store store;
    private final HttpServer server;
    private final String host;

    FileHttp(Store store, InetAddress address) throws IOException {
        this.store = store;
        // The address clients reach the HTTP side at (e.g. 10.0.2.2 from an Android emulator).
        this.host = System.getProperty("moaserver.fileHost", address.getHostAddress());
        server = HttpServer.create(new InetSocketAddress(address, 0), 0);
        server.createContext("/", this);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    String host() {
        return host;
    }

    String downloadUrl(String hash) {
        return "http://" + host + ":" + port() + "/f/" + hash;
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/f/")) {
                Store.StoredFile f = store.files.get(path.substring(3));
                if (f == null || f.bytes == null) {
                    reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, f.type != null && f.type.contains("/") ? f.type : "application/octet-stream", f.bytes);
                }
            } else if ("POST".equals(ex.getRequestMethod()) && "/".equals(path)) {
                upload(ex);
            } else if ("GET".equals(ex.getRequestMethod()) && "/weblogin".equals(path)) {
                // the web version's login page asks for a code and shows its link as a QR code
                String link = SettingsHandlers.newWebLoginCode(store, "http://" + host + ":" + port() + path);
                reply(ex, 200, "text/plain", link.getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            json(ex, 400, "{\"error\":\"multipart form expected\"}");
            return;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        Map<String, byte[]> parts = multipart(readAll(ex.getRequestBody()), boundary);
        String token = text(parts.get("token"));
        String hash = token == null ? null : store.uploadTokens.get(token);
        if (hash == null) {
            json(ex, 401, "{\"error\":\"bad token\"}");
            return;
        }
        String key = text(parts.get("key"));
        byte[] file = parts.get("file");
        // Unlike a Qiniu form upload, which stores the bytes under whatever key the token allows
        // without checking their content, this stub answers 400 unless the file's MD5 in hex
        // equals the hash the token was issued for, and unless any key sent is that same hash.
        if (file == null || (key != null && !key.equals(hash)) || !Store.hex(Store.md5(file)).equals(hash)) {
            json(ex, 400, "{\"error\":\"file does not match the key\"}");
            return;
        }
        Store.StoredFile f = store.files.get(hash);
        if (f == null) {
            f = new Store.StoredFile();
            store.files.put(hash, f);
        }
        f.bytes = file;
        // The token is dropped after one successful upload, so each token stores one file; a Qiniu
        // upload token, by contrast, can be used again until its deadline passes.
        store.uploadTokens.remove(token);
        MoaServer.log("stored file " + hash + " (" + file.length + " bytes)");
        json(ex, 200, "{\"hash\":\"" + hash + "\",\"key\":\"" + hash + "\"}");
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int end = next - 2; // CRLF before the delimiter
                byte[] value = new byte[Math.max(0, end - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        reply(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
