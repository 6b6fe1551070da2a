/*
 * Converts between ComRecord and the PB_CusTalk protobuf message in both directions. Each method
 * returns null for null input and copies ids and times only when they carry a usable value, so the
 * target keeps its defaults otherwise.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.protobuf.PB_CusTalk;
import com.garsadex.pocket.utils.CollectionUtils;

public class TalkConverter {
	public static PB_CusTalk toPbTalk(ComRecord record) {
		if (record == null) {
			return null;
		}
		PB_CusTalk talk = new PB_CusTalk();
		// Server ids and version are copied only when positive, so a record with server id 0 sends
		// no tkid; content is always copied, and attachments only when the list is non-empty.
		if (record.getServerId() > 0) {
			talk.tkid = record.getServerId();
		}
		if (record.getCustomerServerId() > 0) {
			talk.cusid = record.getCustomerServerId();
		}
		if (record.getSalesOppServerId() > 0) {
			talk.saleid = record.getSalesOppServerId();
		}
		if (record.getVersion() > 0) {
			talk.ver = record.getVersion();
		}
		talk.content = record.getContent();
		if (CollectionUtils.isNotEmpty(record.getAttachments())) {
			talk.atts = AttachmentConverter.toPbAttachments(record.getAttachments());
		}
		return talk;
	}

	public static ComRecord toComRecord(PB_CusTalk talk) {
		if (talk == null) {
			return null;
		}
		ComRecord record = new ComRecord();
		if (talk.tkid != null && talk.tkid > 0) {
			record.setServerId(talk.tkid);
		}
		if (talk.uid != null) {
			// uid becomes its decimal string, e.g. 42 gives "42".
			record.createdBy = String.valueOf(talk.uid);
		}
		if (talk.publish_time != null && talk.publish_time > 0) {
			record.setCreatedTime(talk.publish_time);
		}
		if (talk.cusid != null && talk.cusid > 0) {
			record.setCustomerServerId(talk.cusid);
		}
		if (talk.saleid != null && talk.saleid > 0) {
			record.setSalesOppServerId(talk.saleid);
		}
		// ver is copied whenever present, including 0 or negative values, unlike the ids and times
		// above, which must be positive.
		if (talk.ver != null) {
			record.setVersion(talk.ver);
		}
		if (talk.modify_time != null && talk.modify_time > 0) {
			record.setUpdatedTime(talk.modify_time);
		}
		record.setContent(talk.content);
		if (CollectionUtils.isNotEmpty(talk.atts)) {
			record.setAttachments(AttachmentConverter.fromPbAttachments(talk.atts));
		}
		if (talk.sms_uid != null) {
			record.smsUid = talk.sms_uid;
		}
		return record;
	}
}
