/*
 * Builds display text for store products and orders: service names, period units, and price
 * suffixes made of a slash, a period count and a unit, or a per-user or per-message unit depending
 * on the product's function. Resource strings are looked up once and cached in static fields, so
 * later calls reuse them whatever Context is passed. Also formats cent amounts, prepares invoice
 * confirmation dialogs and counts services still in force.
 */
package com.garsadex.pocket.store.dialog;

import android.content.Context;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.widget.InvoiceDetailDialog;
import com.garsadex.pocket.store.widget.InvoiceDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class StoreTextHelper {

	/**
	 * Types 1, 2 and 3 map to the app, enterprise and staff service names; any other value gives
	 * the empty string.
	 */
	public static String getServiceName(Context cxt, int type) {
		String serviceName;
		switch (type) {
			case 1:
				if (appServiceName == null) {
					appServiceName = cxt.getString(R.string.store_app_service);
				}
				serviceName = appServiceName;
				break;
			case 2:
				if (enterpriseServiceName == null) {
					enterpriseServiceName = cxt.getString(R.string.store_enterprise_service);
				}
				serviceName = enterpriseServiceName;
				break;
			case 3:
				if (staffServiceName == null) {
					staffServiceName = cxt.getString(R.string.store_staff_service);
				}
				serviceName = staffServiceName;
				break;
			default:
				serviceName = "";
				break;
		}
		return serviceName;
	}

	/**
	 * Lazily filled caches shared by all callers; each stays null until its first lookup.
	 */
	private static String yearText;
	private static String monthText;

	private static String perUserText;

	private static String enterpriseServiceName;
	private static String staffServiceName;
	private static String appServiceName;

	/**
	 * "1" means year and "2" means month, matching periodTimeType; null or any other code gives
	 * the empty string.
	 */
	public static String getPeriodUnit(String nType, Context cxt) {
		String periodUnit = "";
		if ("1".equals(nType)) {
			if (yearText == null) {
				yearText = cxt.getString(R.string.year);
			}
			periodUnit = yearText;
		} else if ("2".equals(nType)) {
			if (monthText == null) {
				monthText = cxt.getString(R.string.month);
			}
			periodUnit = monthText;
		}
		return periodUnit;
	}

	/**
	 * For months the store_ge string is put in front of the unit; other types return getPeriodUnit
	 * unchanged.
	 */
	public static String getPeriodUnitWithCount(String nType, Context cxt) {
		String periodUnit = getPeriodUnit(nType, cxt);
		if ("2".equals(nType)){
			periodUnit = cxt.getString(R.string.store_ge) + periodUnit;
		}
		return periodUnit;
	}

	public static String getPriceSuffix(Product product, Context cxt) {
		String yuan = cxt.getString(R.string.yuan);
		return yuan + getProductSuffix(product, cxt);
	}

	/**
	 * A null product gives the empty string. Otherwise the base suffix is a slash, the count text
	 * and the unit: periodTimeNum 3 with type 2 gives / plus 3, store_ge and the month text, and a
	 * count of 1 with type 1 gives / plus the year text.
	 */
	public static String getProductSuffix(Product product, Context cxt) {
		String periodUnit = "";
		if (product != null) {
			periodUnit += "/" + StoreFormatUtils.getPeriodTimeText(product.getAttrMap());

			String nType = StoreFormatUtils.getPeriodTimeType(product.getAttrMap());
			periodUnit += getPeriodUnit(nType, cxt);



			ProductType p = product.getFunction();
			// Functions in this list keep the base suffix as built, as do functions that no branch
			// names.
			if (p == ProductType.LEG_WORK_EXPORT
				|| p == ProductType.STARTUP_SREEN
				|| p == ProductType.WORK_REPORT_EXPORT
				|| p == ProductType.GLOBALSEARCH
				|| p == ProductType.WORK_REPORT_AGGREGATION
				|| p == ProductType.CUSTOMER_PHOTO_AND_ATTACHMENT
				|| p == ProductType.EXPENSES_EXPORT
				|| p == ProductType.WORKFLOW_SIGN_APPROVE
				|| p == ProductType.WRKATT_BIND_PHONE
				|| p == ProductType.FILE_SIZE_UNlIMIT
				|| p == ProductType.HAPPY_BIRTHDAY
                || p == ProductType.PHOTO_TIME_MARK
                || p == ProductType.MISSION_EXPORT
				|| p==ProductType.VIP_SERVICE
                || p==ProductType.STORE_CUSTOMER_MAP
				|| p==ProductType.ADVANCED_CLOUD
                || p==ProductType.WORKFLOW_HWSIGN
                || p==ProductType.PLAN_WORK
                || p==ProductType.CUSTOMER_EXPORT
                || p==ProductType.CUSTOMER_ANALYZE
                || p==ProductType.CRM_ORDER_ANALYZE
                || p==ProductType.CRM_BP_ANALYZE
                || p==ProductType.CRM_PRODUCT_ANALYZE
                || p==ProductType.CRM_ORDER_BP_EXPORT
				|| p==ProductType.CUSTOMER_FOLLOWUP_TIME_COMP
				|| p==ProductType.CUSTOMER
				|| p==ProductType.SALESOPP
				|| p==ProductType.ORDERANDMORE
				|| p==ProductType.CUSTMSEA
				|| p==ProductType.WORKTRACK
				|| p==ProductType.NEARBY_CUSTOMER_COMP
				|| p==ProductType.CUSTOMER_UNLIMIT
				|| p==ProductType.ORDER_UNLIMIT
				|| p==ProductType.SALEOPP_UNLIMIT
					) {
				//不需要后缀单位的类型
			} else if (p == ProductType.CUSTOMER_DAILY_REPORT
					|| p == ProductType.NEARBY_CUSTOMER
					|| p == ProductType.CUSTOMER_FOLLOWUP_TIME
					|| p == ProductType.WORK_REPORT_REMIND
                        //外勤地址匹配
					|| p == ProductType.STORE_LEGWORK_MAP) {
				// Functions in the second list append the cached per_user text after the period
				// unit.
				if (perUserText == null) {
					perUserText = cxt.getString(R.string.per_user);
				}
				periodUnit += perUserText;
			} else if (p == ProductType.MASS_TEXT) {
				// Mass text replaces the whole suffix and drops the period unit: the count from
				// getPeriodTimeText, hidden when it is 1, followed by store_tiao.
				String num = StoreFormatUtils.getPeriodTimeText(product.getAttrMap());
				periodUnit = "/" + num + cxt.getString(R.string.store_tiao);
			}
		}
		return periodUnit;
	}

	public static String getOrderSuffix(Order order, Product product, Context cxt) {
		String periodUnit = "";
		if (order != null) {
			// Uses formatPeriod on the order's own fields, so for types other than 1 and 2 a count
			// of 1 is still shown, unlike in the product suffix.
			periodUnit += "/" + StoreFormatUtils.formatPeriod(order.getPeriodTimeNum(), order.getPeriodTimeType());

			String nType = order.getPeriodTimeType();
			periodUnit += getPeriodUnit(nType, cxt);

			// Without a product, only the period part is returned.
			if (product != null) {
				ProductType p = product.getFunction();
				if (p == ProductType.LEG_WORK_EXPORT
						|| p == ProductType.STARTUP_SREEN
						|| p == ProductType.WORK_REPORT_EXPORT
						|| p == ProductType.GLOBALSEARCH
						|| p == ProductType.WORK_REPORT_AGGREGATION
						|| p == ProductType.CUSTOMER_PHOTO_AND_ATTACHMENT
						|| p == ProductType.EXPENSES_EXPORT
						|| p == ProductType.WORKFLOW_SIGN_APPROVE
						|| p == ProductType.WRKATT_BIND_PHONE
						|| p == ProductType.FILE_SIZE_UNlIMIT
						|| p == ProductType.HAPPY_BIRTHDAY
						|| p == ProductType.PHOTO_TIME_MARK
						||p==ProductType.VIP_SERVICE
						||p==ProductType.ADVANCED_CLOUD
						||p==ProductType.WORKFLOW_HWSIGN
						||p==ProductType.PLAN_WORK
						||p==ProductType.CUSTOMER_EXPORT
						||p==ProductType.CUSTOMER_ANALYZE
						||p==ProductType.CRM_ORDER_ANALYZE
						||p==ProductType.CRM_BP_ANALYZE
						||p==ProductType.CRM_PRODUCT_ANALYZE
						||p==ProductType.CRM_ORDER_BP_EXPORT
						||p==ProductType.CUSTOMER_FOLLOWUP_TIME_COMP
						||p==ProductType.STORE_CUSTOMER_MAP
						||p==ProductType.CUSTOMER
						||p==ProductType.SALESOPP
						||p==ProductType.ORDERANDMORE
						||p==ProductType.CUSTMSEA
						||p==ProductType.WORKTRACK
						||p==ProductType.NEARBY_CUSTOMER_COMP
						||p==ProductType.CUSTOMER_UNLIMIT
						||p==ProductType.ORDER_UNLIMIT
						||p==ProductType.SALEOPP_UNLIMIT
						) {
					//不需要后缀单位的类型
				} else if (p == ProductType.CUSTOMER_DAILY_REPORT
						|| p == ProductType.NEARBY_CUSTOMER
						|| p == ProductType.CUSTOMER_FOLLOWUP_TIME
						|| p == ProductType.WORK_REPORT_REMIND
						|| p == ProductType.STORE_LEGWORK_MAP) {
					if (perUserText == null) {
						perUserText = cxt.getString(R.string.per_user);
					}
					periodUnit += perUserText;
				} else if (p == ProductType.MASS_TEXT) {
					String num;
					// Same rule as the product branch: a count of 1 prints no number.
					int periodNum = order.getPeriodTimeNum();
					if (periodNum ==1) {
						num = "";
					} else {
						num = periodNum + "";
					}
					periodUnit = "/" + num + cxt.getString(R.string.store_tiao);
				}
			}
		}

		return periodUnit;
	}

	//格式化单位为元的金额
	//输入单位为分
	//eg. 12345 -> 123.45, 100 -> 1, 120 -> 1.20, 105 -> 1.05
	public static String formatYuanAmount(long amount) {
		// Cents under 10 are zero-padded so 105 does not become 1.5. Unlike formatMoney, a
		// two-digit remainder keeps its trailing zero, so 120 is 1.20 here but 1.2 there.
		long cents = amount % 100;
		long yuans = amount / 100;
		String ret;
		if (cents == 0) {
			ret = yuans + "";
		} else if (cents < 10) {
			ret = yuans + ".0" + cents;
		} else {
			ret = yuans + "." + cents;
		}
		return ret;
	}

	/**
	 * Fills a normal-invoice confirmation dialog, with modify and ok buttons, from the invoice
	 * detail. The dialog is returned without show being called on it, and invoiceDetail must be
	 * non-null.
	 */
	public static InvoiceDetailDialog createInvoiceDialog(Context context, InvoiceDetail invoiceDetail) {

		InvoiceDetailDialog dialog = new InvoiceDetailDialog(context);

		dialog.setLeftText(R.string.modify);
		dialog.setRightText(R.string.ok);
		dialog.setTitle(R.string.confirm_invoice_details);
		dialog.setInvoiceType(context.getString(R.string.normal_invoice));
		dialog.setInvoiceTitle(invoiceDetail.invoiceTitle);
		dialog.setIdentifyNumber(invoiceDetail.identifyNumber);
		dialog.setAddress(invoiceDetail.getFullAddress());

		return dialog;

	}

	/**
	 * Same set-up for a value-added invoice, filled from the domain's company, tax and bank
	 * details, with its full address used as the delivery address; domainInfo must be non-null.
	 */
	public static InvoiceDialog createValueAddedInvoiceDialog(Context context, DomainInfo domainInfo) {

		InvoiceDialog dialog = new InvoiceDialog(context);

		dialog.setLeftText(R.string.modify);
		dialog.setRightText(R.string.ok);
		dialog.setTitle(R.string.confirm_invoice_details);
		dialog.setInvoiceType(context.getString(R.string.added_value_invoice));
		dialog.setCompanyName(domainInfo.companyName);
		dialog.setTaxId(domainInfo.identifyNumber);
		dialog.setRegAddress(domainInfo.registerAddress);
		dialog.setRegPhone(domainInfo.registerPhone);
		dialog.setBankName(domainInfo.bankName);
		dialog.setBankAccount(domainInfo.bankAccount);

		dialog.setDeliveryAddress(domainInfo.getFullAddress());

		return dialog;

	}

	/**
	 * 统计尚未到期的服务个数
	 */
	public static int countExpiring(List<PersonInfo> personInfoList) {
		// Counts entries whose endTime is strictly after the current time. Null entries are
		// skipped, and a null or empty list gives 0.
		int ret = 0;
		if (CollectionUtils.isNotEmpty(personInfoList)) {
			long currentTime = ApplicationUtils.getCurrentTime();
			for (PersonInfo personInfo : personInfoList) {
				if (personInfo != null && personInfo.endTime > currentTime) {
					ret = ret + 1;
				}
			}
		}
		return ret;
	}

}
