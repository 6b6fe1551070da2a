package com.garsadex.pocket.utils.filenet.upload;

/**
 * Progress report of one file transfer.
 */
public class FileProcessInfo {

    /** The file's key (its hash), as in {@link UploadInfo#key}. */
    public Object key;

    public TransferStatus status;

    /** Done part, 0 to 1. */
    public float progress;

    /** On failure, the result code of the last try. */
    public int retryCount;

    /** What the server returned for the finished transfer. */
    public Object payload;

    @Override
    public String toString() {
        return "[key:" + key + " status:" + status + " progress:" + progress + "]";
    }
}
