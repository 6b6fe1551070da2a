package com.garsadex.pocket.utils.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests: raw bytes for byte input (password digests sent to the server), lowercase hex text for
 * text, file and hex forms. Text is taken as UTF-8.
 */
public final class BytesDigest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private BytesDigest() {
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** The MD5 digest of data, 16 bytes. */
    public static byte[] digest(byte[] data) {
        return newMd5().digest(data);
    }

    /** The MD5 of text as lowercase hex. */
    public static String md5(String text) {
        return md5((text == null ? "" : text).getBytes(UTF_8));
    }

    public static String md5(byte[] data) {
        return toHex(digest(data));
    }

    /** The MD5 of the file's content as lowercase hex, or null when it cannot be read. */
    public static String fileMd5(String path) {
        MessageDigest md = newMd5();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
