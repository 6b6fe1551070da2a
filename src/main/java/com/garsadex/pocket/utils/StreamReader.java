/*
 * Reads an input stream to its end into memory and decodes the bytes with the given charset name.
 */
package com.garsadex.pocket.utils;

import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StreamReader {

    public static String readStreamToString(InputStream stream, String charsetName) {
	ByteArrayOutputStream outStream = null;
	try {
	    outStream = new ByteArrayOutputStream();
	    int bufSize = 512;
	    byte[] buf = new byte[bufSize];
	    int readSize = -1;
	    // Reads in 512-byte chunks and writes only readSize bytes, since a read can fill part of
	    // the buffer; the input stream is not closed here.
	    while ((readSize = stream.read(buf, 0, bufSize)) != -1) {
		outStream.write(buf, 0, readSize);
	    }
	} catch (IOException e) {
	    AppLogger.info("IOUtil", Log.getStackTraceString(e));
	} finally {
	    try {
		if (outStream != null) {
		    outStream.close();
		}
	    } catch (IOException e) {
		AppLogger.info("IOUtil", Log.getStackTraceString(e));
	    }
	}
	// 读取失败时仍返回已读到的内容
	try {
	    // An empty stream gives an empty string.
	    return new String(outStream.toByteArray(), charsetName);
	} catch (UnsupportedEncodingException e) {
	    AppLogger.info("IOUtil", Log.getStackTraceString(e));
	}
	// Null is returned only when the charset name is unsupported.
	return null;
    }
}
