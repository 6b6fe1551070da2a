/*
 * Carries one page of voter ids from VoteService.getVoteDetail, together with the next start id
 * and the total person count; only the id list has a getter.
 */
package com.garsadex.pocket.notify.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 投票明细
 * 
 */
public class VoteDetailHolder {

	private List<Long> pids = new ArrayList<Long>();

	private long nextPid;
	private int totalPersons;

	public void setNextPid(long nextPid) {
		this.nextPid = nextPid;
	}

	public void setTotalPersons(int totalPersons) {
		this.totalPersons = totalPersons;
	}

	public List<Long> getPids() {
		return pids;
	}

	public void setPids(List<Long> pids) {
		this.pids = pids;
	}
}
