/*
 * Shows a selectable list of customer seas for one customer and passes the ticked sea to a
 * CustomerSeaSelectListener that arrives in the intent. Pages come from newPageResult, which calls
 * PublicSeaSearcher.loadSeas with the page size, the last loaded item and the cursor returned by
 * the previous call. Tapping a row stores selectedIndex, enables the finish button and redraws
 * rows so the check mark follows the selection. The finish button hands the chosen item and
 * customerId to the listener. Two listeners are provided: PullBackCallback calls pullBackToSea and
 * finishes at once, and TransferCallback calls transferToSea and finishes 400 ms later, both with
 * RESULT_OK.
 */
package com.garsadex.pocket.custmsea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.custmsea.listener.CustomerSeaSelectListener;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.service.PublicSeaSearcher;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * <p/>
 * 客户公海池选择界面
 */
public class CustomerSeaSelectActivity extends BaseListTemplateNetActivity<Object> {

    /**
     * Defaults to 0 when the "extra_key_cus_id" extra is absent.
     */
    long customerId; // 客户id
    long ignoreSeaId = 0; // 需要忽略的客户池之一 比如将客户从某个客户池移动到另一个客户池 就需要忽略源 一般情况不用关心
    /**
     * Read from a serializable intent extra. When it is null, the finish button does nothing
     * beyond the base handling.
     */
    CustomerSeaSelectListener selectedListener;
    /**
     * Index into the data items, with header rows excluded. -1 means nothing is selected, and it
     * is also the position createItemView compares against.
     */
    int selectedIndex = -1;

    private final int pageSize = 20;
    /**
     * Null until the first page loads, then replaced by the cursor that loadSeas returns each
     * time.
     */
    private Integer pageCursor = null;

    /**
     * The key is the item object itself, because toItem returns its argument.
     */
    @Override
    protected Object getItemKey(@NonNull Object object) {
        return toItem((CustmSeaItemVo) object);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        customerId = intent.getLongExtra("extra_key_cus_id", 0);
        ignoreSeaId = intent.getLongExtra("extra_key_ignore_custm_sea_id", 0);
        selectedListener = (CustomerSeaSelectListener) intent.getSerializableExtra("extra_custm_sea_selected_listener");
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The finish button stays disabled after each load until a row is tapped, because
        // onItemClick enables it.
        titleBar.disableRightItem(0);
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        if (null != selectedListener) {
            // Guards against no selection (-1) and against an index left over from a list that has
            // since shrunk. Either case shows a prompt instead of calling the listener.
            if (selectedIndex < 0 || selectedIndex >= getCount2()) {
                showCenterToastById(R.string.promote_please_select_custm_sea);
            } else {
                selectedListener.onSelect(this, (CustmSeaItemVo) getItem2(selectedIndex), customerId);
            }
        }
    }

    @Override
    protected void onLeftButtonClick() {
        // The cancel result is set before the base handler runs, so the caller sees
        // RESULT_CANCELED when the screen closes.
        setResult(Activity.RESULT_CANCELED); // 取消操作
        super.onLeftButtonClick();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    protected Object toItem(@NonNull CustmSeaItemVo vo) {
        return vo;
    }

    /**
     * Runs loadSeas synchronously and returns its result directly. Each call reads the cursor
     * saved by the previous call and then overwrites it, so pages must be requested one after
     * another in order.
     */
    @Override
    protected TaskResult newPageResult(@Nullable Object lastItem) {
        OnReturnResultWithCode result = PublicSeaSearcher.loadSeas(ignoreSeaId, pageSize, (CustmSeaItemVo) lastItem
                , pageCursor);
        pageCursor = (Integer) result.extra;
        // Error state, error code and rows are copied from the service result. The fourth argument
        // is always null here.
        return new TaskResult(result.error, result.errorCode, result.dataList, null);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.ps_empty_hint);
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        super.onItemClick(parentView, selectedItemView, position, id);
        titleBar.enableRightItem(0);
        // getListHeaderCount gives the list's header count; the index must match the position
        // used in createItemView for the check mark to show.
        selectedIndex = position - getListHeaderCount();
        // Redraws every row so the old row loses its check mark and the new one gains it.
        notifyDataChanged();
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        LeftFreeTextImageNormalForm itemView;
        if (convertView == null) {
            itemView = new LeftFreeTextImageNormalForm(this);
            itemView.showBottomDivider(true);
            convertView = itemView;
        } else {
            itemView = (LeftFreeTextImageNormalForm) convertView;
        }
        // Rows are recycled through convertView, so both branches set the arrow visibility.
        // Otherwise a reused row could keep a check mark from an earlier position.
        if (selectedIndex == position) {
            itemView.setArrowVisible(true);
            itemView.setExtraIcon(R.drawable.list_item_check);
        } else {
            itemView.setArrowVisible(false);
        }
        CustmSeaItemVo vo = (CustmSeaItemVo) getItem2(position);
        itemView.setName(vo.data.name);
        return convertView;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_select_cus_sea);
    }

    @Override
    public Object[] getTitleArgs() {
        // Cancel sits on the left with the left marker and Finish on the right. Finish is right
        // item 0, the item disabled and enabled above.
        return new Object[]{
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.title_finish};
    }

    public static CustomerSeaSelectListener createPullBackListener() {
        return new PullBackCallback();
    }

    public static CustomerSeaSelectListener createTransferListener() {
        return new TransferCallback();
    }

    private static class PullBackCallback implements CustomerSeaSelectListener {

        @Override
        public void onSelect(final CustomerSeaSelectActivity activity, CustmSeaItemVo selectedItemVo, long customerId) {
            activity.showProgress(R.string.dialog_hint_pulling_back_to_cus_sea);
            // The sea's sId is converted with Long.valueOf here, while TransferCallback passes sId
            // unchanged.
            PublicSeaSearcher.pullBackToSea(customerId, Long.valueOf(selectedItemVo.data.sId), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The finishing and destroyed check runs on the UI thread, just before
                            // the activity is touched.
                            if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
                                activity.dismissLoadingSafely();
                                if (info.error) {
                                    new ErrorMessages().showErrorToast(activity, info.errorCode);
                                } else {
                                    activity.showCenterLongToastById(R.string.dialog_hint_pull_back_to_cus_sea_success);
                                    // RESULT_OK lets the screen that opened this one react to the
                                    // pull-back.
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    public static class TransferCallback implements CustomerSeaSelectListener {

        @Override
        public void onSelect(final CustomerSeaSelectActivity activity, CustmSeaItemVo selectedItemVo, long customerId) {
            activity.showProgress(R.string.customer_transfering);
            // Same flow as the pull-back, but with a 400 ms pause between the success toast and
            // finishing.
            PublicSeaSearcher.transferToSea(customerId, selectedItemVo.data.sId, new Callback() {
                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
                                activity.dismissLoadingSafely();

                                if (info.error) {
                                    new ErrorMessages().showErrorToast(activity, info.errorCode);
                                    return;
                                } else {
                                    activity.showCenterLongToastById(R.string.customer_transfer_success);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        }
                                    }, 400);
                                }
                            }

                        }
                    });
                }
            });
        }
    }

}
