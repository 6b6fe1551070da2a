// Stand-in for the old (1.x) Wire protobuf runtime, written for this project.
package com.squareup.wire;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** An immutable sequence of bytes (protobuf {@code bytes} fields). */
public final class ByteString {
    private final byte[] data;

    private ByteString(byte[] data) {
        this.data = data;
    }

    /** Returns a ByteString holding a copy of {@code bytes}. */
    public static ByteString of(byte[] bytes) {
        return new ByteString(bytes.clone());
    }

    /** Returns a ByteString holding the UTF-8 encoding of {@code s}. */
    public static ByteString of(String s) {
        return new ByteString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Wraps without copying; for the codec only. */
    static ByteString wrap(byte[] bytes) {
        return new ByteString(bytes);
    }

    /** Returns a copy of the bytes. */
    public byte[] toByteArray() {
        return data.clone();
    }

    int size() {
        return data.length;
    }

    byte[] internalArray() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ByteString && Arrays.equals(data, ((ByteString) o).data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ByteString[size=").append(data.length).append(" data=");
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.append(']').toString();
    }
}
