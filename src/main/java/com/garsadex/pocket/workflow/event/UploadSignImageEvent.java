/*
 * Event carrying a signature image upload request together with a boolean upload status; toString
 * prints both fields.
 */
package com.garsadex.pocket.workflow.event;

import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;

public class UploadSignImageEvent {
	public UploadSignImageReq data;
	public boolean uploadFileStatus;

	public UploadSignImageEvent(UploadSignImageReq data, boolean uploadFileStatus) {
		super();
		this.data = data;
		this.uploadFileStatus = uploadFileStatus;
	}

	@Override
	public String toString() {
		return "UploadSignImageEvent{" + "data=" + data + ", uploadFileStatus=" + uploadFileStatus + '}';
	}
}
