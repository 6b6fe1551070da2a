/*
 * Reads the app's first signing certificate from PackageManager and parses it as X.509. It then
 * digests the certificate's encoded bytes and formats the digest as uppercase hex pairs joined by
 * colons. getSignatureMd5 ties these steps together; computeDigest also accepts any certificate
 * and any MessageDigest algorithm name.
 */
package com.garsadex.pocket.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 签名工具类
 */
public class SignatureUtils {

    private static final String TAG = "KeyTool";

    /**
     * Returns null if any step fails, with the exception printed and logged. getSignatureMd5 then
     * passes that null to computeDigest, where getEncoded throws NullPointerException.
     */
    private static X509Certificate getSignatureCertificate(Context context) {
        X509Certificate x509Cert = null;
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is used; any further signers are ignored.
            Signature appCert = packageInfo.signatures[0];

            // Initialize X.509 certificate factory to convert bytes into X.509 certificate
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream certificateBytes = new ByteArrayInputStream(appCert.toByteArray());

            // Convert the raw bytes to X.509 certificate
            x509Cert = (X509Certificate) certificateFactory.generateCertificate(certificateBytes);

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }
        return x509Cert;
    }

    public static String getSignatureMd5(Context context) throws Exception {
        X509Certificate certificate = getSignatureCertificate(context);
        String result = computeDigest("MD5", certificate);
        if (AppLogger.isDebug()) {
            // The fingerprint reaches the system log only in debug builds.
            Log.i(TAG, result);
        }
        return result;
    }

    /**
     * An unknown algorithm name makes MessageDigest.getInstance throw NoSuchAlgorithmException to
     * the caller.
     */
    public static String computeDigest(String algorithmName, Certificate cert)
            throws Exception {
        byte[] encodedCert = cert.getEncoded();
        MessageDigest digest = MessageDigest.getInstance(algorithmName);
        return toHexString(digest.digest(encodedCert));
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                'B', 'C', 'D', 'E', 'F'};

        // Masking before the shift drops the sign extension of negative bytes. For example, byte
        // 0xAB (-85) gives nibbles 0xA and 0xB, so it appends "AB".
        buf.append(HEX_DIGITS[(b & 0xf0) >> 4]);
        buf.append(HEX_DIGITS[b & 0xf]);
    }

    private static String toHexString(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        int len = bytes.length;
        for (int i = 0; i < len; ++i) {
            appendHexByte(bytes[i], buf);
            // The colon separates bytes but is not added after the last one, so {0x0A, 0xFF} gives
            // "0A:FF" and an empty array gives "".
            if (i < (len - 1)) {
                buf.append(":");
            }
        }
        return buf.toString();
    }

}
