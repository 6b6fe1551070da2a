/*
 * Supplies the three built-in state label groups (follow, allocation and trade) as label records.
 * Each parent carries one of the negative reserved ids, and its children list the possible values
 * with localized names from Android string resources. Each provider builds its record on the first
 * buildRecord call and returns that same instance afterwards, so a caller's changes to it are seen
 * by later callers of the same provider. Child labels keep sortId 0 until initSortId runs over a
 * document containing them.
 */
package com.garsadex.pocket.customer.pojo;

import android.content.Context;

import com.garsadex.procuratorate.R;

public class CustomerLabelProviders {

	/**
	 * Holds the Context that resolves string resources; it must stay usable until the first
	 * buildRecord call, because names are resolved there.
	 */
	private static abstract class LabelProviderBase {

		protected Context context;

		public LabelProviderBase(Context context) {
			this.context = context;
		}
	}

	// 跟进状态
	public static class FollowStateLabels extends LabelProviderBase {

		/**
		 * Built on first use and held per provider instance, so each new provider builds its own
		 * tree.
		 */
		private CustomerLabelDoc.CustomerLabelRecord cachedRecord;

		public FollowStateLabels(Context context) {
			super(context);
		}

		public CustomerLabelDoc.CustomerLabelRecord buildRecord() {
			// Follow-state children use ids 0, 1 and 2 for none, once and multiple follow-ups.
			if (cachedRecord == null) {
				cachedRecord = new CustomerLabelDoc.CustomerLabelRecord();
				cachedRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(CustomerLabelDoc.CustomerLabelRecord.ID_OF_FOLLOW_STATE,
						context.getString(R.string.label_follow_state));

				CustomerLabelDoc.CustomerLabelRecord record1 = new CustomerLabelDoc.CustomerLabelRecord();
				record1.customerLabel = new CustomerLabelDoc.CustomerLabel(0, context.getString(R.string.label_value_none));
				cachedRecord.childCustomerLabels.add(record1);

				CustomerLabelDoc.CustomerLabelRecord record2 = new CustomerLabelDoc.CustomerLabelRecord();
				record2.customerLabel = new CustomerLabelDoc.CustomerLabel(1, context.getString(R.string.label_value_follow_once));
				cachedRecord.childCustomerLabels.add(record2);

				CustomerLabelDoc.CustomerLabelRecord record3 = new CustomerLabelDoc.CustomerLabelRecord();
				record3.customerLabel = new CustomerLabelDoc.CustomerLabel(2, context.getString(R.string.label_value_follow_multi));
				cachedRecord.childCustomerLabels.add(record3);
			}
			return cachedRecord;
		}

	}

	// 分配状态
	public static class AllocStateLabels extends LabelProviderBase {

		private CustomerLabelDoc.CustomerLabelRecord cachedRecord;

		public AllocStateLabels(Context context) {
			super(context);
		}

		public CustomerLabelDoc.CustomerLabelRecord buildRecord() {
			// Allocation children use ids 0 for not allocated and 1 for allocated.
			if (cachedRecord == null) {
				cachedRecord = new CustomerLabelDoc.CustomerLabelRecord();
				cachedRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(CustomerLabelDoc.CustomerLabelRecord.ID_OF_CUSTMSEA_ALLOC_STATE,
						context.getString(R.string.label_alloc_state));

				CustomerLabelDoc.CustomerLabelRecord record1 = new CustomerLabelDoc.CustomerLabelRecord();
				record1.customerLabel = new CustomerLabelDoc.CustomerLabel(0, context.getString(R.string.label_value_not_allocated));
				cachedRecord.childCustomerLabels.add(record1);

				CustomerLabelDoc.CustomerLabelRecord record2 = new CustomerLabelDoc.CustomerLabelRecord();
				record2.customerLabel = new CustomerLabelDoc.CustomerLabel(1, context.getString(R.string.label_value_allocated));
				cachedRecord.childCustomerLabels.add(record2);
			}
			return cachedRecord;
		}

	}

	// 成交状态
	public static class TradeStateLabels extends LabelProviderBase {

		private CustomerLabelDoc.CustomerLabelRecord cachedRecord;

		public TradeStateLabels(Context context) {
			super(context);
		}

		public CustomerLabelDoc.CustomerLabelRecord buildRecord() {
			// Trade children use ids 1 to 3 rather than starting at 0 as the follow and allocation
			// groups do.
			if (cachedRecord == null) {
				cachedRecord = new CustomerLabelDoc.CustomerLabelRecord();
				cachedRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(CustomerLabelDoc.CustomerLabelRecord.ID_OF_TRADE_STATE,
						context.getString(R.string.label_trade_state));

				CustomerLabelDoc.CustomerLabelRecord record1 = new CustomerLabelDoc.CustomerLabelRecord();
				record1.customerLabel = new CustomerLabelDoc.CustomerLabel(1, context.getString(R.string.label_value_none));
				cachedRecord.childCustomerLabels.add(record1);

				CustomerLabelDoc.CustomerLabelRecord record2 = new CustomerLabelDoc.CustomerLabelRecord();
				record2.customerLabel = new CustomerLabelDoc.CustomerLabel(2, context.getString(R.string.label_value_traded));
				cachedRecord.childCustomerLabels.add(record2);

				CustomerLabelDoc.CustomerLabelRecord record3 = new CustomerLabelDoc.CustomerLabelRecord();
				record3.customerLabel = new CustomerLabelDoc.CustomerLabel(3, context.getString(R.string.label_value_traded_for_times));
				cachedRecord.childCustomerLabels.add(record3);
			}
			return cachedRecord;
		}

	}

}
