/*
 * Models one approval step, built from ids, from reimbursement definitions, or from a
 * reimbursement list response. A step holds its approvers, a cashier and, through the base class,
 * a creator, plus alias fields that name the same people for the workflow screens. The id-based
 * and response-based factories first gather every contact id they need, load them all through one
 * EntityCache, and then fill each step from that cache. Parceling writes the approvers, the
 * cashier and the reimbursed person after the superclass fields, and restores them in the same
 * order.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.json.PidJson;
import com.garsadex.pocket.expenses.json.ReimApproveJson;
import com.garsadex.pocket.expenses.net.response.ReimDefineListResponse;
import com.garsadex.pocket.expenses.net.response.ReimburseListResponse;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.vo.BaseContactVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 审批步骤实体
 */
public class ApprovalStepVo extends BaseContactVo implements Parcelable {
	/**
	 * Starts as an empty list so the factories can add to it directly. buildFromApprovals replaces
	 * it with the caller's list.
	 */
	public List<Contact> approvers = new ArrayList<Contact>();
	public Contact cashier;

	/**
	 * The approvers and the reimbursed person under the names the workflow screens fill. The
	 * parcel carries approvalPersons as approvers when approvers is empty, and reimPerson as
	 * reimburser when reimburser is unset; a restored step has both names filled.
	 */
	public List<Contact> approvalPersons;
	public Contact reimburser;
	public Contact reimPerson;

	private ApprovalStepVo(long serverID, long creatId) {
		super(serverID, creatId);
		approvers = new ArrayList<Contact>();
	}

	public ApprovalStepVo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest,
			int flags) {
		super.writeToParcel(dest, flags);
		// approvalPersons is used only when it is non-null and approvers is null or empty.
		// Otherwise approvers is written as it is.
		dest.writeTypedList((approvers == null || approvers.isEmpty()) && approvalPersons != null ? approvalPersons : approvers);
		dest.writeParcelable(this.cashier,
				flags);
		// Only one contact is parceled here, and reimburser takes precedence over reimPerson.
		dest.writeParcelable(reimburser != null ? reimburser : reimPerson, flags);
	}

	/**
	 * Reads in the order writeToParcel writes: superclass fields, then approvers, cashier and the
	 * reimbursed person.
	 * The two must stay in step.
	 */
	protected ApprovalStepVo(Parcel in) {
		super(in);
		this.approvers = in.createTypedArrayList(Contact.CREATOR);
		this.cashier = (Contact) in.readParcelable(Contact.class.getClassLoader());
		this.reimburser = (Contact) in.readParcelable(Contact.class.getClassLoader());
		// After a restore both names refer to the same list and the same contact objects, so a
		// change made through one name is seen through the other.
		this.approvalPersons = approvers;
		this.reimPerson = reimburser;
	}

	public static final Parcelable.Creator<ApprovalStepVo> CREATOR = new Creator<ApprovalStepVo>() {
		public ApprovalStepVo createFromParcel(Parcel source) {
			return new ApprovalStepVo(source);
		}

		public ApprovalStepVo[] newArray(int size) {
			return new ApprovalStepVo[size];
		}
	};

	@Override
	public String toString() {
		return "ApprovalStepVo{" +
				"approvalPersons=" + this.approvers +
				", cashier=" + this.cashier +
				"} " + super.toString();
	}

	public static class ApprovalStepFactory {
		public static ApprovalStepVo fromIds(long serverId, long userId, List<Long> approverIds,
				long cashierId) {
			ApprovalStepVo result = new ApprovalStepVo(serverId, userId);
			// Puts the creator, approver and cashier ids into one set so EntityCache loads each id
			// once. A cashierId of 0 or less means the step has no cashier.
			Set<Long> ids = new HashSet();
			ids.add(userId);
			if (approverIds != null) {
				ids.addAll(approverIds);
			}

			if (cashierId > 0) {
				ids.add(cashierId);
			}

			EntityCache<Contact> cache = new EntityCache<Contact>(Contact.class, ids);
			if (approverIds != null) {
				for (Long aId : approverIds) {
					// Approvers are added in approverIds order, duplicates included, each looked
					// up in the cache by id.
					result.approvers.add(cache.getAny(aId));
				}
			}

			// userId is always in the id set, because it was added before the cache was built.
			result.createBy = (Contact) cache.getAny(userId);
			if (cashierId > 0) {
				result.cashier = (Contact) cache.getAny(Long.valueOf(cashierId));
			}

			return result;
		}

		@NonNull
		public static List<ApprovalStepVo> buildFromApprovals(List<Long> managerIds, long userId,
				List<Contact> contacts, Contact cashier,
				List<ReimDefineListResponse.ReimDefinePair> reimDefinePairs) {
			// For each manager id, every definition pair whose reimPid equals that id yields one
			// step, keyed by the pair's define id and reimPid. Example: managers [5, 7] and pairs
			// with reimPid 7, 5, 7 give three steps, ordered 5 first and then both 7s. The result
			// is empty when either list is empty.
			List<ApprovalStepVo> result = new ArrayList<ApprovalStepVo>();
			if (CollectionUtils.isNotEmpty(managerIds)) {
				for (Long managerId : managerIds) {
					if (CollectionUtils.isNotEmpty(reimDefinePairs)) {
						for (ReimDefineListResponse.ReimDefinePair pair : reimDefinePairs) {
							if ((pair.reimPid != null) && (managerId != null)
									&& (managerId.equals(pair.reimPid))) {
								ApprovalStepVo newPair = new ApprovalStepVo(
										pair.reimDefineId.longValue(),
										pair.reimPid.longValue());
								// Every step receives the same list instance and the same cashier
								// object, so adding an approver to one step adds it to all of
								// them.
								newPair.approvers = contacts;
								newPair.cashier = cashier;
								result.add(newPair);
							}
						}
					}

				}

			}

			VoHelper.fillContacts(result);
			return result;
		}

		@NonNull
		public static List<ApprovalStepVo> fromResponse(ReimburseListResponse response) {
			// Returns an empty list for a null response or an empty reimBurseList. Otherwise it
			// returns one step per entry, in response order.
			List<ApprovalStepVo> result = null;
			if (response == null) {
				result = new ArrayList<ApprovalStepVo>();
			} else {
				result = new ArrayList<ApprovalStepVo>();
				if (CollectionUtils.isNotEmpty(response.reimBurseList)) {
					// The first pass collects every approver and cashier pid, so a single
					// EntityCache can serve all entries in the second pass.
					Set<Long> ids = new HashSet();
					for (ReimApproveJson r : response.reimBurseList) {
						if (CollectionUtils.isNotEmpty(r.approve)) {
							for (PidJson pidJson : r.approve) {
								if (pidJson.pid != null) {
									ids.add(pidJson.pid);
								}
							}
						}

						if (r.cashier != null) {
							ids.add(r.cashier.pid);
						}
					}

					EntityCache<Contact> cache = new EntityCache<com.garsadex.pocket.roster.pojo.Contact>(
							Contact.class, ids);
					for (ReimApproveJson r : response.reimBurseList) {
						ApprovalStepVo vo = new ApprovalStepVo(r.reimDefineId.longValue(),
								r.pid.longValue());
						if (CollectionUtils.isNotEmpty(r.approve)) {
							for (PidJson p : r.approve) {
								// Approve entries with a null pid are skipped, which mirrors the
								// id collection above.
								if (p.pid != null) {
									vo.approvers.add(cache.getAny(p.pid));
								}
							}

						}

						if (r.cashier != null) {
							vo.cashier = (Contact) cache.getAny(r.cashier.pid);
						}
						result.add(vo);
					}
				}
				// Also runs when reimBurseList is empty, in which case it receives an empty list.
				VoHelper.fillContacts(result);
			}

			return result;
		}
	}
}
