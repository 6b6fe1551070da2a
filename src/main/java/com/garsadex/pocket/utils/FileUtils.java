/*
 * Works out a file's type from the first bytes of its content rather than from its name, and also
 * gives the extension of a name. detectFileType reads a 28-byte header as hex through
 * getFileHeader and builds a fresh FileSignatures table. It checks a few formats at fixed offsets
 * first, then returns the key of the first table value that starts the header. getFileSuffix looks
 * only at the name string and opens no file.
 */
package com.garsadex.pocket.utils;

import android.util.Log;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.codec.HexUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 获取文件类型的类
 * */
public final class FileUtils {

    /**
     * 常见文件头部标记信息
     */
    @SuppressWarnings(value = { "all" })
    public static class FileSignatures {

        // Maps a type name to the hex string its files start with. Values are matched with
        // startsWith against the upper-cased header, so they must be written in upper case.
        public HashMap<String, String> signatures;

        public FileSignatures() {
            signatures = new HashMap<String, String>();
            signatures.put("JPEG", "FFD8FF"); // JPEG (jpg)

            signatures.put("PNG", "89504E47"); // PNG (png)

            signatures.put("GIF", "47494638"); // GIF (gif)

            signatures.put("BMP", "424D"); // Windows Bitmap (bmp)

            signatures.put("TIFF", "49492A00"); // TIFF (tif)

            signatures.put("DWG", "41433130"); // CAD (dwg)

            signatures.put("PSD", "38425053"); // Photoshop (psd)

            signatures.put("RTF", "7B5C727466"); // Rich Text Format (rtf)

            signatures.put("XML", "3C3F786D6C"); // XML (xml)

            signatures.put("HTML", "68746D6C3E"); // HTML (html)

            signatures.put("EML", "44656C69766572792D646174653A"); // Email [thorough only] (eml)

            signatures.put("DBX", "CFAD12FEC5FD746F"); // Outlook Express (dbx)

            signatures.put("PST", "2142444E"); // Outlook (pst)

            signatures.put("XLS_DOC", "D0CF11E0"); // MS Word/Excel (xls.or.doc)

            signatures.put("MDB", "5374616E64617264204A"); // MS Access (mdb)

            signatures.put("WPD", "FF575043"); // WordPerfect (wpd)

            signatures.put("EPS", "252150532D41646F6265"); // Postscript (eps.or.ps)

            signatures.put("PDF", "255044462D312E"); // Adobe Acrobat (pdf)

            signatures.put("QDF", "AC9EBD8F"); // Quicken (qdf)

            signatures.put("PWL", "E3828596"); // Windows Password (pwl)

            signatures.put("ZIP", "504B0304"); // ZIP Archive (zip)

            signatures.put("RAR", "52617221"); // RAR Archive (rar)

            signatures.put("RAM", "2E7261FD"); // Real Audio (ram)

            signatures.put("RM", "2E524D46"); // Real Media (rm)

            signatures.put("MPG", "000001BA"); // (mpg)

            signatures.put("ASF", "3026B2758E66CF11"); // (asf)

            signatures.put("MID", "4D546864"); // MIDI (mid)

            signatures.put("MOV", "6D6F6F76");
            signatures.put("MOV_1","667479707174");
            signatures.put("AVI", "41564920");
            signatures.put("MP4", "6674797069736F6D");
            signatures.put("MP4_1", "667479706D703432");
            signatures.put("WAV", "57415645");
            signatures.put("MP3", "49443303");
            signatures.put("M4V", "667479704D3456");

            signatures.put("3GP", "0000001C66747970336770");

            signatures.put("MKV", "1A45DFA3");
            signatures.put("FLV", "464C5601");

            signatures.put("CWS", "435753");
            signatures.put("FWS", "465753");
            signatures.put("ZWS", "5A5753");

            signatures.put("WMV", "3026B2758E66CF11A6D900AA0062CE6C");
            signatures.put("VOB", "000001BA");
        }

    }

    /**
     * 读取文件的头部，得到16进制的字符串
     */
    private static String getFileHeader(String filePath) throws IOException {
        // The buffer is filled by a single read that is not retried, so a file shorter than 28
        // bytes leaves the rest of the buffer as zeros.
        byte[] b = new byte[28];
        InputStream inputStream = null;
        String value = null;
        try {
            inputStream = new FileInputStream(filePath);
            inputStream.read(b, 0, b.length);
            value = HexUtils.toHexString(b, false);
        } catch (IOException e) {
            // A read failure is logged rather than thrown, so the method returns null.
            AppLogger.logException("FileTypeJudge", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.error("FileTypeJudge", Log.getStackTraceString(e));
                }
            }
        }

        return value;
    }

    /**
     * 根据文件头部16进制判断文件类型
     */
    public static String detectFileType(String filePath) throws IOException {
        String fileHead = getFileHeader(filePath);
        String type = null;
        // Null means the header could not be read; an unrecognised header also ends in null, at
        // the last return.
        if (fileHead == null || fileHead.length() == 0) {
            return type;
        }

        fileHead = fileHead.toUpperCase();
        //MOV 特殊判断格式
        String mov_1 = fileHead.substring(8);
        FileSignatures fileTypes = new FileSignatures();
        if (mov_1.startsWith(fileTypes.signatures.get("MOV_1"))) {
            return "MOV";
        }

        //MP4 特殊判断格式
        String mp4 = fileHead.substring(8);
        if (mp4.startsWith(fileTypes.signatures.get("MP4"))
                || mp4.startsWith(fileTypes.signatures.get("MP4_1"))) {
            return "MP4";
        }
        String m4v = fileHead.substring(8);
        if (m4v.startsWith(fileTypes.signatures.get("M4V"))) {
            return "M4V";
        }

        // AVI is matched sixteen hex characters into the header.
        String avi = fileHead.substring(16);
        if(avi.startsWith(fileTypes.signatures.get("AVI"))){
            return "AVI";
        }

        // Entries are tried in HashMap order, which is not insertion order, and the first value
        // that starts the header wins. Keys with equal or overlapping values, such as MPG and VOB,
        // can therefore resolve to either key.
        Iterator<Map.Entry<String, String>> it = fileTypes.signatures.entrySet().iterator();
        Map.Entry<String, String> entry;

        while (it.hasNext()) {
            entry = it.next();
            if (fileHead.startsWith(entry.getValue())) {
                String value = entry.getKey();
                // The three keys CWS, ZWS and FWS are all reported as "SWF".
                if (value.equals("CWS") || value.equals("ZWS") || value.equals("FWS")) {
                    value = "SWF";
                }
                return value;
            }
        }
        return type;
    }

    /** The extension of a file name or path without the dot, lower case; "" when it has none. */
    public static String getFileSuffix(String name) {
        if (name == null) {
            return "";
        }
        // Both separator kinds count, so a dot in a folder name is ignored. For example,
        // "dir.v/file" has its dot at 3, before the slash at 5, and gives ""; "a/b.TXT" gives
        // "txt"; "name." gives "" because its dot is the last character.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        if (dot <= slash || dot == name.length() - 1) {
            return "";
        }
        // Locale.US keeps the lower-casing the same whatever the device locale is.
        return name.substring(dot + 1).toLowerCase(java.util.Locale.US);
    }
}
