package com.garsadex.pocket.utils.filenet.service.helper;

/**
 * Base of the per-module helpers an upload service is given (e.g. the cloud disk's records of its
 * uploads).
 */
public abstract class FileNetHelper {
}
