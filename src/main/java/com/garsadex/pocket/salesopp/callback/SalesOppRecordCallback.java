package com.garsadex.pocket.salesopp.callback;

import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;

/**
 * SalesOppRecordPresenter 的结果, 都在主线程上调用. record 没取到时为 null.
 */
public interface SalesOppRecordCallback {

    /** 本地缓存的记录 */
    void onRecordReceived(ComRecord record);

    /** 从服务端刷新客户的沟通记录 */
    void onCustomerRecordLoaded(ComRecord record, Customer customer, int errorCode);

    /** 从服务端刷新商机的沟通记录; opp 为本地的所属商机 */
    void onSalesOppRecordLoaded(ComRecord record, SalesOpp opp, int errorCode);

    /** 删除记录: hasError 时 result 为错误码 */
    void onDeleteResult(int result, boolean hasError);
}
