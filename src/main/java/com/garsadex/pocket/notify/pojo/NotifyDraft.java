/*
 * Collects a notification's title, content, receivers, contacts, groups, attachments, expiry,
 * remark and question so they can be Java-serialized as one object. noticeId also serves as the
 * vote id: getVoteId, setVoteId and setVoteIds all read or write it, so setting a vote overwrites
 * any notice id and the reverse. Attachments are written through either setAttachments or
 * setImages, which share one field.
 */
package com.garsadex.pocket.notify.pojo;

import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.io.Serializable;
import java.util.List;

public class NotifyDraft implements Serializable{
	/**
	 * A fixed id lets serialized objects load after fields are added, as long as existing field
	 * types stay compatible.
	 */
	private static final long serialVersionUID = 10001L;
	private String title; //标题
	private String content; //正文
	private List<Notification.NoticeUserReceiver> userReceivers;
	private List<Notification.NoticeGroupReceiver> groupReceivers;
	private List<Contact> contacts;
	private List<Group> groups;
	private List<RichAttachment> attachments;
	/**
	 * Shared with the vote-id accessors, so it holds whichever of a notice id or vote id was set
	 * last.
	 */
	private long noticeId;
	private String remark;
	private long expireTime;
	private String question; //问答题目
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setAttachments(List<RichAttachment> attachments) {
		this.attachments = attachments;
	}
	public long getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getRemark() {
		return remark;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}
	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
	public List<Notification.NoticeUserReceiver> getUserReceivers() {
		return userReceivers;
	}
	public void setUserReceivers(List<Notification.NoticeUserReceiver> userReceivers) {
		this.userReceivers = userReceivers;
	}
	public List<Notification.NoticeGroupReceiver> getGroupReceivers() {
		return groupReceivers;
	}
	public void setGroupReceivers(List<Notification.NoticeGroupReceiver> groupReceivers) {
		this.groupReceivers = groupReceivers;
	}
	

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	/**
	 * 投票id即noticeId，0表示没有投票
	 */
	public long getVoteId() {
		return noticeId;
	}

	public void setVoteId(long voteId) {
		this.noticeId = voteId;
	}

	/**
	 * 取第一个投票id，空表示没有投票
	 */
	public void setVoteIds(List<Long> voteIds) {
		// Only the first id is kept: [7, 9] stores 7, while null or an empty list stores 0.
		this.noticeId = voteIds == null || voteIds.isEmpty() ? 0 : voteIds.get(0);
	}

	/**
	 * 图片附件
	 */
	public void setImages(List<RichAttachment> images) {
		// Same field as setAttachments, so whichever call runs later wins.
		this.attachments = images;
	}
}
