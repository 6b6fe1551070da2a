package com.garsadex.pocket.utils.filenet.upload;

import android.webkit.MimeTypeMap;

import java.io.Serializable;

/**
 * One file to upload: its key (the file hash the server knows it by), local path, size, and for pictures
 * the width and height. Two infos are equal when key and path are equal.
 */
public class UploadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The file hash; kept as Object since callers store it as given and check for a String. */
    public Object key;

    public String path;

    /** 1 when the file is reported as a picture. */
    public int reportType;

    public long size;

    public int width;

    public int height;

    /** How the upload scheduler runs the file: 1 at once (default), 2 queued, 3 on its own thread. */
    public int uploadMode = 1;

    private String mimeType;

    /** Second names some callers set: fileKey for key, filePath for path, type or fileType for
     * reportType; fileName is the file's display name. normalize() copies them over. */
    public Object fileKey;
    public String filePath;
    public String fileName;
    public int type;
    public int fileType;

    /** Fills key, path and reportType from their second names where those were set instead. */
    public void normalize() {
        if (key == null) {
            key = fileKey;
        }
        if (path == null) {
            path = filePath;
        }
        if (reportType == 0) {
            reportType = type != 0 ? type : fileType;
        }
    }

    /** Sets the MIME type from the extension of path; unknown extensions give application/octet-stream. */
    public void detectMimeType() {
        String type = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
            }
        }
        mimeType = type != null ? type : "application/octet-stream";
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadInfo)) {
            return false;
        }
        UploadInfo other = (UploadInfo) o;
        return (key == null ? other.key == null : key.equals(other.key))
                && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * (key == null ? 0 : key.hashCode()) + (path == null ? 0 : path.hashCode());
    }

    @Override
    public String toString() {
        return "UploadInfo{key=" + key + ", path=" + path + ", reportType=" + reportType + ", size=" + size
                + ", width=" + width + ", height=" + height + ", uploadMode=" + uploadMode + "}";
    }
}
