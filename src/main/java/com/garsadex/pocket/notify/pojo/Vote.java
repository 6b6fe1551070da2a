/*
 * Maps a vote in t_vote through ORMLite: its server id, subject, ordinal-stored type, a link to a
 * Notice and two byte-array columns, alongside plain option and result lists that ORMLite skips.
 * buildResultText joins the descriptions of the options named in results into voteState.mResult,
 * so results and items must be filled before it runs. Several getters and setters are aliases over
 * one field, such as getTitle and getSubject, or getVoteItemsBlob and getVoteItemsBytes.
 */
package com.garsadex.pocket.notify.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.PB_OptionResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored in t_vote. items, result and results are plain fields, so only bVoteItems and
 * bVoteResult reach the table.
 */
@DatabaseTable(tableName = "t_vote")
public class Vote extends BaseModel {
	
	@DatabaseField(columnName = "server_id")
	public long serverId;
	
	@DatabaseField(columnName = "subject")
	public String subject;
	
	/**
	 * ENUM_INTEGER stores the ordinal, so VoteType constants must keep their order.
	 */
	@DatabaseField(columnName = "type", dataType = DataType.ENUM_INTEGER)
	public VoteType type;
	
	/**
	 * foreignColumnName makes f_notice_id hold the linked Notice's server_id value rather than its
	 * generated row id.
	 */
	@DatabaseField(columnName = "f_notice_id", foreign = true, foreignColumnName = "server_id")
	public Notice announcementId;
	
	@DatabaseField(columnName = "vote_items", dataType = DataType.BYTE_ARRAY)
	public byte[] bVoteItems;
	/**
	 * getItems and getVoteItems return this same list object.
	 */
	public List<VoteItem> items = new ArrayList<VoteItem>();
	
	@DatabaseField(columnName = "vote_results", dataType = DataType.BYTE_ARRAY)
	public byte[] bVoteResult;
	/**
	 * Not a column; buildResultText overwrites its mResult on every call.
	 */
	public VoteSeriaResult voteState = new VoteSeriaResult(); 
	/**
	 * Per-option results; if this is null, buildResultText clears mResult.
	 */
	public List<PB_OptionResult> results = new ArrayList<PB_OptionResult>();
	
	
	/**
	 * Serializable holder of a vote flag, result text and isWalve flag; mResult starts as an empty
	 * string, not null.
	 */
	public static class VoteSeriaResult implements Serializable{
		private static final long serialVersionUID = 4681120087756480929L;
		
		public boolean isVote = false;
		public String mResult = "";
		public boolean isWalve = false;
		
		public String getmResult() {
			return mResult;
		}
		public void setmResult(String mResult) {
			this.mResult = mResult;
		}
		public boolean isVote() {
			return isVote;
		}
		public void setVote(boolean isVote) {
			this.isVote = isVote;
		}
		public boolean isWalve() {
			return isWalve;
		}
		public void setWalve(boolean isWalve) {
			this.isWalve = isWalve;
		}
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}


	public String getSubject() {
		return subject;
	}

	/**
	 * 投票标题(即subject)
	 */
	public String getTitle() {
		return subject;
	}
	public VoteType getType() {
		return type;
	}
	public byte[] getVoteItemsBlob() {
		return bVoteItems;
	}
	public void setVoteItemsBlob(byte[] votesBlob) {
		this.bVoteItems = votesBlob;
	}
	public List<VoteItem> getItems() {
		return items;
	}
	public void setItems(List<VoteItem> voteItems) {
		this.items = voteItems;
	}
	public byte[] getVoteResultBlob() {
		return bVoteResult;
	}
	public void setVoteResultBlob(byte[] voteResultBlob) {
		this.bVoteResult = voteResultBlob;
	}
	public List<VoteItem> getVoteItems() {
		return items;
	}
	public void setVoteItems(List<VoteItem> voteItems) {
		this.items = voteItems;
	}
	public byte[] getVoteItemsBytes() {
		return bVoteItems;
	}
	public void setVoteItemsBytes(byte[] bytes) {
		this.bVoteItems = bytes;
	}
	public byte[] getSeriaResultBytes() {
		return bVoteResult;
	}
	public void setSeriaResultBytes(byte[] bytes) {
		this.bVoteResult = bytes;
	}
	/**
	 * For each result in order, appends the description of every item whose subId equals its
	 * sub_id: results [3, 5] with items 3 → Red and 5 → Blue give Red, a newline, then Blue. A
	 * null results or items list gives an empty string.
	 */
	public void buildResultText() {
		if(results == null || items == null){
			this.voteState.mResult = "";
			return;
		}
		String desc = "";
		for(int i = 0 ; i < results.size(); i ++){
			PB_OptionResult or = results.get(i);
			for(int k = 0 ; k < items.size(); k ++){
				if(or.sub_id == items.get(k).subId){
					// The separator depends on the result index, not on text already written: if
					// result 0 matches no item, the first match still gets a leading newline, and
					// two items matching result 0 run together.
					if(i != 0){
						desc += "\n";
					}
					desc += items.get(k).itemDesc;
				}
			}
		}
		this.voteState.mResult = desc;
	}
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("Vote [serverId=")
				.append(serverId)
				.append(", subject=")
				.append(subject)
				.append(", type=")
				.append(type)
				.append(", announcementId=")
				.append(announcementId)
				.append(", voteItems=")
				.append(items)
				.append("]");
		return sBuilder.toString();
	}

}
