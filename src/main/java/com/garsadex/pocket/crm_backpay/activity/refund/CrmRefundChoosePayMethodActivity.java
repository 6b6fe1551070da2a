/*
 * Refund version of the pay-method picker. It changes the title, and it fills its page with the
 * local defaults from CrmBpPayWay.createDefaults instead of using any task data.
 */
package com.garsadex.pocket.crm_backpay.activity.refund;

import android.support.annotation.Nullable;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.activity.CrmBpChoosePayMethodActivity;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 回款/退款选择回款方式，退款方式
 */
public class CrmRefundChoosePayMethodActivity extends CrmBpChoosePayMethodActivity {
    @Override
    public String getTitleText() {
        return getString(R.string.crm_refund_choose_pay_method_title);
    }

    @Override
    protected BaseListTemplateNetActivity<CrmBpPayWay>.TaskResult newPageResult(@Nullable Object taskData) {
        final OnReturnResultWithCode<List<CrmBpPayWay>> pageResult = new OnReturnResultWithCode<List<CrmBpPayWay>>();
        pageResult.data = CrmBpPayWay.createDefaults(this);

        // The default list goes straight into the page result, with the false flag and 0 passed as
        // given.
        return new TaskResult(false,
                0, pageResult.data);
    }
}
