package com.garsadex.pocket.utils.filenet.upload;

/**
 * State of a file transfer reported through {@link FileProcessInfo}.
 */
public enum TransferStatus {
    /** Under way; progress tells how far. */
    PROCESS,
    /** Stopped by the user or before starting. */
    PAUSE,
    SUCCESS,
    FAILED
}
