/*
 * Maps file names to MIME strings, coarse FileType categories and icon drawables using fixed
 * lowercase extension lists. getMimeType and getLegacyMimeType first pick a family by testing the
 * extension against lists in a fixed order, then narrow it with suffix checks, and return an empty
 * string when nothing fits. getFileType walks a different order and set of lists to reach a
 * FileType, and getFileIconRes turns that FileType into a drawable id. The two extension matchers
 * differ only for names with no dot, and the constant arrays are the only state the methods share.
 */
package com.garsadex.pocket.action;

import android.text.TextUtils;

import com.garsadex.procuratorate.R;

import java.util.Locale;

public class MimeTypes {

    /** Photo */
    public static final String[] imageExts = new String[] { "png", "gif", "jpg", "jpeg", "bmp" };
    /**
     * Image extensions kept out of imageExts: getFileType maps them to UNKNOW_IMG, and both MIME
     * lookups return an empty string for them.
     */
    public static final String[] extraImageExts = new String[] { "tif", "webp" };
    /** Audio & Video */
    public static final String[] audioExts = new String[] { "mp3", "wav", "ogg", "midi", "wma", "ape", "flac", "aac", "amr", "m4a" };
    /**
     * Same entries as audioExts minus midi.
     */
    public static final String[] audioExtsNoMidi = new String[] { "mp3", "wav", "ogg", "wma", "ape", "flac", "aac", "amr", "m4a" };
    public static final String[] videoExts = new String[] { "rm", "mp4", "rmvb", "avi", "flv", "3gp", "swf", "wmv", "mkv", "mpv", "m4v",
            "mpg", "mov", "vob", "asf" };
    /**
     * Same entries as videoExts minus mpv.
     */
    public static final String[] videoExtsNoMpv = new String[] { "rm", "mp4", "rmvb", "avi", "flv", "3gp", "swf", "wmv", "mkv", "m4v", "mpg",
            "mov", "vob", "asf" };
    /** html */
    private static final String[] htmlExts = new String[] { "htm", "html", "php", "jsp", "stm" };
    /** Text */
    private static final String[] textExts = new String[] { "txt", "xml" };
    /** word */
    private static final String[] wordExts = new String[] { "doc", "docx", "wps", "dot", "rtf" };
    /** excel */
    private static final String[] excelExts = new String[] { "xls", "xlsx", "et", "xla", "xlc", "xlt", "xlw", "csv" };
    /** Visio */
    private static final String[] vsdExts = new String[] { "vsd", "vsdx" };
    /** XPC */
    private static final String[] xpcExts = new String[] { "xml", "pdg", "caj" };
    /** PPT文件 */
    private static final String[] pptExts = new String[] { "ppt", "pptx", "dps", "pot" };
    /** PDF **/
    private static final String[] pdfExts = new String[] { "pdf" };

    /** OFFICE */
    public static final String[] officeExts = new String[] { "pdf", "doc", "docx", "wps", "rtf", "xls", "xlsx", "et", "csv", "ppt", "pptx",
            "dps" };

    /** Text */
    public static final String[] plainTextExts = new String[] { "txt", "xml" };

    /** zip */
    private static final String[] zipExts = new String[] { "zip", "rar", "7z" };

    /**
     * Overlaps compressedExts on jar, zip, rar and gz; the MIME lookups subtract those, so only
     * apk and img from this list yield the Android package-archive type.
     */
    private static final String[] packageExts = new String[] { "jar", "zip", "rar", "gz", "apk", "img" };

    /** APK */
    private static final String[] apkExts = new String[] { "apk" };

    /** VCF */
    private static final String[] vcardExts = new String[] { "vcf" };
    /** compressed */
    private static final String[] compressedExts = new String[] { "jar", "zip", "rar", "gz" };
    /** design */
    private static final String[] designExts = new String[] { "dwg", "psd", "eps", "ndf", "ai", "cdr", "enb" };
    /** Windows executables */
    private static final String[] exeExts = new String[] { "exe" };

    /**
     * Lowercases the name with the default locale before a plain suffix test, so the extension
     * argument must already be lowercase and no dot is required: "photo.png" and "mypng" both end
     * with "png". Returns false on a null name or extension instead of throwing.
     */
    public static boolean endsWithSuffix(String fileName, String extension) {
        return fileName != null && extension != null && fileName.toLowerCase(Locale.getDefault()).endsWith(extension);
    }

    /**
     * getFileType returns OTHER when no list matches.
     */
    public enum FileType {
        /**
         * UNKNOW_IMG marks tif and webp; OTHER has no case in getFileIconRes and so gets the
         * unknown-file icon.
         */
        OTHER, IMG, WORD, EXCEL, PPT, PDF, TXT, ZIP, AUDIO, VIDEO, UNKNOW_IMG, VSD, XPC, DESIGN, WIN_EXE, APK
    }

    public static String getMimeType(String fName) {
        if (MimeTypes.matchesExtension(fName, MimeTypes.imageExts)) {
            if (MimeTypes.endsWithSuffix(fName, "png")) {
                return "image/png";
            } else if (MimeTypes.endsWithSuffix(fName, "gif")) {
                return "image/gif";
            } else if (MimeTypes.endsWithSuffix(fName, "bmp")) {
                return "image/bmp";
            }
            // jpg and jpeg both land here.
            return "image/jpeg";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.videoExts)) {
            // Testing rm first does not catch rmvb, since "x.rmvb" does not end with "rm".
            if (MimeTypes.endsWithSuffix(fName, "rm")) {
                return "video/*";
            } else if (MimeTypes.endsWithSuffix(fName, "mp4")) {
                return "video/mp4";
            } else if (MimeTypes.endsWithSuffix(fName, "rmvb")) {
                return "video/vnd.rn-realvideo";
            } else if (MimeTypes.endsWithSuffix(fName, "avi")) {
                return "video/x-msvideo";
            } else if (MimeTypes.endsWithSuffix(fName, "flv")) {
                return "video/x-flv";
            } else if (MimeTypes.endsWithSuffix(fName, "3gp")) {
                return "video/3gpp";
            } else if (MimeTypes.endsWithSuffix(fName, "swf")) {
                return "video/*";
            } else if (MimeTypes.endsWithSuffix(fName, "wmv")) {
                return "video/x-ms-wmv";
            } else if (MimeTypes.endsWithSuffix(fName, "mkv")) {
                return "video/x-matroska";
            } else if (MimeTypes.endsWithSuffix(fName, "mpv") || MimeTypes.endsWithSuffix(fName, "mpg")) {
                return "video/mpeg";
            } else if (MimeTypes.endsWithSuffix(fName, "m4v")) {
                return "video/m4v";
            } else if (MimeTypes.endsWithSuffix(fName, "mov")) {
                return "video/quicktime";
            } else if (MimeTypes.endsWithSuffix(fName, "asf")) {
                return "video/x-ms-asf";
            }
            // Reached for vob, the only videoExts entry without its own branch.
            return "video/*";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.audioExts)) {
            if (MimeTypes.endsWithSuffix(fName, "mp3")) {
                return "audio/mpeg";
            } else if (MimeTypes.endsWithSuffix(fName, "wav")) {
                return "audio/x-wav";
            } else if (MimeTypes.endsWithSuffix(fName, "ogg")) {
                return "audio/ogg";
            } else if (MimeTypes.endsWithSuffix(fName, "midi")) {
                return "audio/midi";
            } else if (MimeTypes.endsWithSuffix(fName, "wma")) {
                return "audio/x-ms-wma";
            } else if (MimeTypes.endsWithSuffix(fName, "ape")) {
                return "audio/ape";
            } else if (MimeTypes.endsWithSuffix(fName, "aac")) {
                return "audio/aac";
            } else if (MimeTypes.endsWithSuffix(fName, "amr")) {
                return "audio/amr";
            }
            // flac and m4a have no branch and end here.
            return "audio/*";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.htmlExts)) {
            return "text/html";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.pdfExts)) {
            return "application/pdf";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.pptExts)) {
            return "application/vnd.ms-powerpoint";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.excelExts)) {
            return "application/vnd.ms-excel";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.wordExts)) {
            return "application/msword";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.textExts)) {
            return "text/plain";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.packageExts) && !MimeTypes.matchesExtension(fName, MimeTypes.compressedExts)) {
            return "application/vnd.android.package-archive";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.compressedExts)) {
            // Same empty result as the final fallback, so archives and unrecognised names return
            // the same value.
            return "";
        } else if (MimeTypes.matchesExtension(fName, MimeTypes.vcardExts)) {
            return "text/x-vcard";
        } else if (MimeTypes.endsWithSuffix(fName, "eml")) {
            return "message/rfc822";
        } else if (MimeTypes.endsWithSuffix(fName, "rtf")) {
            return "text/rtf";
        } else if (MimeTypes.endsWithSuffix(fName, "psd")) {
            return "image/vnd.adobe.photoshop";
        }
        return "";
    }

    public static String getLegacyMimeType(String fName) {
        if (MimeTypes.matchesAnyExtension(fName, MimeTypes.imageExts)) {
            if (MimeTypes.endsWithSuffix(fName, "png")) {
                return "image/png";
            } else if (MimeTypes.endsWithSuffix(fName, "gif")) {
                return "image/gif";
            } else if (MimeTypes.endsWithSuffix(fName, "bmp")) {
                return "image/bmp";
            }
            return "image/jpeg";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.videoExts)) {
            if (MimeTypes.endsWithSuffix(fName, "rm")) {
                return "audio/x-pn-realaudio";
            } else if (MimeTypes.endsWithSuffix(fName, "mp4")) {
                return "video/mp4";
            } else if (MimeTypes.endsWithSuffix(fName, "rmvb")) {
                return "video/vnd.rn-realvideo";
            } else if (MimeTypes.endsWithSuffix(fName, "avi")) {
                return "video/x-msvideo";
            } else if (MimeTypes.endsWithSuffix(fName, "flv")) {
                return "video/x-flv";
            } else if (MimeTypes.endsWithSuffix(fName, "3gp")) {
                return "video/3gpp";
            } else if (MimeTypes.endsWithSuffix(fName, "swf")) {
                return "application/x-shockwave-flash";
            } else if (MimeTypes.endsWithSuffix(fName, "wmv")) {
                return "video/x-ms-wmv";
            } else if (MimeTypes.endsWithSuffix(fName, "mkv")) {
                return "video/x-matroska";
            } else if (MimeTypes.endsWithSuffix(fName, "mpv") || MimeTypes.endsWithSuffix(fName, "mpg")) {
                return "video/mpeg";
            } else if (MimeTypes.endsWithSuffix(fName, "m4v")) {
                return "video/m4v";
            } else if (MimeTypes.endsWithSuffix(fName, "mov")) {
                return "video/quicktime";
            } else if (MimeTypes.endsWithSuffix(fName, "asf")) {
                return "video/x-ms-asf";
            }
            return "video/*";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.audioExts)) {
            if (MimeTypes.endsWithSuffix(fName, "mp3")) {
                return "audio/mpeg";
            } else if (MimeTypes.endsWithSuffix(fName, "wav")) {
                return "audio/x-wav";
            } else if (MimeTypes.endsWithSuffix(fName, "ogg")) {
                return "audio/ogg";
            } else if (MimeTypes.endsWithSuffix(fName, "midi")) {
                return "audio/midi";
            } else if (MimeTypes.endsWithSuffix(fName, "wma")) {
                return "audio/x-ms-wma";
            } else if (MimeTypes.endsWithSuffix(fName, "ape")) {
                return "audio/ape";
            } else if (MimeTypes.endsWithSuffix(fName, "aac")) {
                return "audio/aac";
            } else if (MimeTypes.endsWithSuffix(fName, "amr")) {
                return "audio/amr";
            }
            return "audio/*";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.htmlExts)) {
            return "text/html";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.pdfExts)) {
            return "application/pdf";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.pptExts)) {
            return "application/vnd.ms-powerpoint";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.excelExts)) {
            return "application/vnd.ms-excel";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.wordExts)) {
            return "application/msword";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.textExts)) {
            return "text/plain";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.packageExts) && !MimeTypes.matchesAnyExtension(fName, MimeTypes.compressedExts)) {
            return "application/vnd.android.package-archive";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.compressedExts)) {
            return "";
        } else if (MimeTypes.matchesAnyExtension(fName, MimeTypes.vcardExts)) {
            return "text/x-vcard";
        } else if (MimeTypes.endsWithSuffix(fName, "eml")) {
            return "message/rfc822";
        } else if (MimeTypes.endsWithSuffix(fName, "rtf")) {
            return "text/rtf";
        } else if (MimeTypes.endsWithSuffix(fName, "psd")) {
            return "image/vnd.adobe.photoshop";
        }
        return "";
    }

    /**
     * Returns OTHER for null or empty names before reaching matchesAnyExtension, which would throw
     * on null. Lists are checked in a fixed order and the first hit wins. jar, gz and img appear
     * in no list used here and stay OTHER, while zip, rar and 7z give ZIP.
     */
    public static FileType getFileType(String fileName) {
        FileType type = FileType.OTHER;
        if (TextUtils.isEmpty(fileName)) {
            return type;
        }
        if (matchesAnyExtension(fileName, imageExts)) {
            type = FileType.IMG;
        } else if (matchesAnyExtension(fileName, pdfExts)) {
            type = FileType.PDF;
        } else if (matchesAnyExtension(fileName, pptExts)) {
            type = FileType.PPT;
        } else if (matchesAnyExtension(fileName, wordExts)) {
            type = FileType.WORD;
        } else if (matchesAnyExtension(fileName, excelExts)) {
            type = FileType.EXCEL;
        } else if (matchesAnyExtension(fileName, zipExts)) {
            type = FileType.ZIP;
        } else if (matchesAnyExtension(fileName, audioExts)) {
            type = FileType.AUDIO;
        } else if (matchesAnyExtension(fileName, videoExts)) {
            type = FileType.VIDEO;
        } else if (matchesAnyExtension(fileName, textExts)) {
            type = FileType.TXT;
        } else if (matchesAnyExtension(fileName, extraImageExts)) {
            // tif and webp, kept apart from IMG because getFileIconRes gives the two different
            // results.
            type = FileType.UNKNOW_IMG;
        } else if (matchesAnyExtension(fileName, vsdExts)) {
            type = FileType.VSD;
        } else if (matchesAnyExtension(fileName, xpcExts)) {
            // Only pdg and caj reach here; xml was already taken as TXT by the earlier textExts
            // check.
            type = FileType.XPC;
        } else if (matchesAnyExtension(fileName, designExts)) {
            type = FileType.DESIGN;
        } else if (matchesAnyExtension(fileName, apkExts)) {
            type = FileType.APK;
        } else if (matchesAnyExtension(fileName, exeExts)) {
            type = FileType.WIN_EXE;
        }

        return type;
    }

    /**
     * Starts from the unknown-file icon, which null and OTHER keep since neither has a case; each
     * other constant has its own case.
     */
    public static int getFileIconRes(FileType type) {
        int res = R.drawable.icon_unknow_file;
        if (type != null) {
            switch (type) {
            case WORD:
                res = R.drawable.icon_word_file;
                break;
            case EXCEL:
                res = R.drawable.icon_excel_file;
                break;
            case IMG:
                // 0 is not a valid Android resource id, so images get no drawable from this
                // method.
                res = 0;
                break;
            case PDF:
                res = R.drawable.icon_pdf_file;
                break;
            case PPT:
                res = R.drawable.icon_ppt_file;
                break;
            case TXT:
                res = R.drawable.icon_txt_file;
                break;
            case ZIP:
                res = R.drawable.icon_zip;
                break;
            case VIDEO:
                res = R.drawable.icon_avi_file;
                break;
            case AUDIO:
                res = R.drawable.icon_audio_file;
                break;
            case UNKNOW_IMG:
                res = R.drawable.icon_images_file;
                break;
            case VSD:
                res = R.drawable.icon_vsd_file;
                break;
            case DESIGN:
                res = R.drawable.icon_design_file;
                break;
            case WIN_EXE:
                res = R.drawable.icon_exe_file;
                break;
            case XPC:
                res = R.drawable.icon_xpc_file;
                break;
            case APK:
                res = R.drawable.icon_apk_file;
                break;
            }
        }
        return res;
    }

    /**
     * @param fname
     *            the input file name
     * @param exts
     *            extension, without the . prefix for example, new String[] {"mp3", "jpg"}
     * @return true if the filename ends with any of the given extensions, false otherwise
     */
    public static boolean matchesExtension(String fname, String[] exts) {
        // Uses the last dot, so "a.tar.gz" yields "gz", and a trailing dot leaves an empty
        // extension that matches nothing. With no dot the whole name is compared, so "png" alone
        // matches imageExts. Case is ignored. A null name throws NullPointerException.
        int i = fname.lastIndexOf('.');

        if (i >= 0) {
            fname = fname.substring(i + 1);
        }
        for (String ext : exts) {
            if (fname.equalsIgnoreCase(ext)) {
                return true;
            }
        }

        return false;
    }

    public static boolean matchesAnyExtension(String fname, String[] exts) {
        // Differs from matchesExtension only when there is no dot: this returns false instead of
        // comparing the whole name, so "png" alone does not match, while "photo.PNG" matches
        // "png".
        int pos = fname.lastIndexOf('.');
        if (pos >= 0) {
            String existExtension = fname.substring(pos + 1);
            for (String ext : exts) {
                if (existExtension.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
