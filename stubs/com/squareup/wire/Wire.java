// Stand-in for the old (1.x) Wire protobuf runtime, written for this project.
package com.squareup.wire;

import com.squareup.wire.Message.FieldInfo;
import com.squareup.wire.Message.Kind;
import com.squareup.wire.Message.Table;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes protobuf bytes into {@link Message} subclasses. Unknown tags are skipped, absent
 * fields stay null, repeated fields are read packed or unpacked, and unknown enum numbers are
 * dropped.
 */
public final class Wire {

    /**
     * This takes no extension classes, so extension tags are skipped like any unknown tag; Wire
     * 1.x's constructor accepts extension classes and decodes their fields.
     */
    public Wire() {
    }

    public <T extends Message> T parseFrom(byte[] bytes, Class<T> messageClass) throws IOException {
        Reader r = new Reader(bytes);
        return messageClass.cast(r.readMessage(Message.table(messageClass)));
    }

    public <T extends Message> T parseFrom(InputStream input, Class<T> messageClass) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = input.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return parseFrom(out.toByteArray(), messageClass);
    }

    private static final class Reader {
        private final byte[] buf;
        private int pos;
        private int limit;

        Reader(byte[] buf) {
            this.buf = buf;
            this.limit = buf.length;
        }

        Message readMessage(Table t) throws IOException {
            Message m = t.newInstance();
            List<Object>[] lists = null;
            while (pos < limit) {
                long key = readVarint();
                int wt = (int) key & 7;
                if ((key >>> 3) == 0 || (key >>> 3) > Integer.MAX_VALUE) {
                    throw new IOException("invalid tag " + (key >>> 3));
                }
                int tag = (int) (key >>> 3);
                FieldInfo f = t.forTag(tag);
                if (f == null) {
                    // The unknown field is read past and discarded, whereas Wire 1.x stores it in
                    // the message's unknown fields.
                    skip(wt, tag);
                } else if (f.repeated) {
                    if (lists == null) {
                        @SuppressWarnings({"unchecked", "rawtypes"})
                        List<Object>[] fresh = new List[t.fields.length];
                        lists = fresh;
                    }
                    if (lists[f.index] == null) {
                        lists[f.index] = new ArrayList<Object>();
                    }
                    if (wt == 2 && f.kind.wireType != 2) { // packed
                        int oldLimit = pushLimit(readLength());
                        while (pos < limit) {
                            addIfSet(lists[f.index], convert(f, f.kind.wireType, readRaw(f.kind.wireType)));
                        }
                        limit = oldLimit;
                    } else {
                        addIfSet(lists[f.index], readValue(f, wt, tag));
                    }
                } else {
                    Object v = readValue(f, wt, tag);
                    if (v != null) {
                        f.set(m, v);
                    }
                }
            }
            if (lists != null) {
                for (int i = 0; i < lists.length; i++) {
                    if (lists[i] != null && !lists[i].isEmpty()) {
                        t.fields[i].set(m, lists[i]);
                    }
                }
            }
            return m;
        }

        private static void addIfSet(List<Object> list, Object v) {
            if (v != null) {
                list.add(v);
            }
        }

        /** Reads one value; returns null (having consumed it) when it does not fit the field. */
        private Object readValue(FieldInfo f, int wt, int tag) throws IOException {
            if (f.kind.wireType == 2) {
                if (wt != 2) {
                    skip(wt, tag);
                    return null;
                }
                int len = readLength();
                int start = pos;
                if (f.kind == Kind.STRING) {
                    pos += len;
                    return new String(buf, start, len, StandardCharsets.UTF_8);
                } else if (f.kind == Kind.BYTES) {
                    pos += len;
                    return ByteString.wrap(Arrays.copyOfRange(buf, start, start + len));
                }
                int oldLimit = pushLimit(len);
                Message m = readMessage(f.msgTable());
                limit = oldLimit;
                return m;
            }
            if (wt != 0 && wt != 1 && wt != 5) {
                skip(wt, tag);
                return null;
            }
            return convert(f, wt, readRaw(wt));
        }

        private static Object convert(FieldInfo f, int wt, long raw) {
            switch (f.kind) {
                case INT:
                    return (int) raw;
                case LONG:
                    return raw;
                case BOOL:
                    return raw != 0;
                case ENUM:
                    return f.enums.byValue.get((int) raw);
                case FLOAT:
                    if (wt == 5) {
                        return Float.intBitsToFloat((int) raw);
                    }
                    return wt == 1 ? (Float) (float) Double.longBitsToDouble(raw) : null;
                case DOUBLE:
                    if (wt == 1) {
                        return Double.longBitsToDouble(raw);
                    }
                    return wt == 5 ? (Double) (double) Float.intBitsToFloat((int) raw) : null;
                default:
                    return null;
            }
        }

        private long readRaw(int wt) throws IOException {
            if (wt == 0) {
                return readVarint();
            }
            need(wt == 1 ? 8 : 4);
            long v = 0;
            for (int k = 0, n = wt == 1 ? 8 : 4; k < n; k++) {
                v |= (buf[pos++] & 0xFFL) << (8 * k);
            }
            return v;
        }

        private void skip(int wt, int tag) throws IOException {
            switch (wt) {
                case 0:
                    readVarint();
                    return;
                case 1:
                    need(8);
                    pos += 8;
                    return;
                case 2:
                    int len = readLength();
                    pos += len;
                    return;
                case 3: // group: skip to the matching end-group
                    while (true) {
                        long key = readVarint();
                        if ((key & 7) == 4) {
                            if ((key >>> 3) != tag) {
                                throw new IOException("unmatched end-group");
                            }
                            return;
                        }
                        skip((int) key & 7, (int) (key >>> 3));
                    }
                case 5:
                    need(4);
                    pos += 4;
                    return;
                default:
                    throw new IOException("invalid wire type " + wt);
            }
        }

        private long readVarint() throws IOException {
            long v = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                need(1);
                byte b = buf[pos++];
                v |= (long) (b & 0x7F) << shift;
                if (b >= 0) {
                    return v;
                }
            }
            throw new IOException("malformed varint");
        }

        private int readLength() throws IOException {
            long len = readVarint();
            if (len < 0 || len > limit - pos) {
                throw new EOFException("truncated protobuf message");
            }
            return (int) len;
        }

        private int pushLimit(int len) {
            int old = limit;
            limit = pos + len;
            return old;
        }

        private void need(int n) throws EOFException {
            if (limit - pos < n) {
                throw new EOFException("truncated protobuf message");
            }
        }
    }
}
