/*
 * Offers two ways to hand over a customer. One opens the sea selector with TransferCallback and
 * request code 1, and finishes this screen when that selector returns RESULT_OK. The other opens a
 * contact chooser. When that chooser posts a ChooserEvent, which this activity receives because it
 * is registered on the default EventBus between onCreate and onDestroy, the selected contacts'
 * serverIds are sent to transferToFollowers. On success the shared chooser state is reset, the
 * chooser result is closed, and this activity finishes with RESULT_OK.
 */
package com.garsadex.pocket.custmsea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.custmsea.service.PublicSeaSearcher;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.event.ChooserEvent;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * desc: 客户转交界面
 */
public class CustomerTransferActivity extends BaseActivity {

    TextImageNormalForm transferItem; // 转交到其他公海池
    LeftFreeTextImageNormalForm removeItem; // 移出公海池并转交给跟进人
    /**
     * Defaults to 0 when the "extra_key_cus_id" extra is absent.
     */
    long customerId;
    long curCustmSeaId = 0; // 客户当前所在的公海池

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. While registered, the bus keeps a reference to
        // this activity and delivers ChooserEvents to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches the request code 1 passed in openSeaSelector.
            case 1:
                // 当从某个地方转交客户到某个客户公海池成功时 则关闭这里的ACT 显示当前的ACT在父界面
                if (resultCode == Activity.RESULT_OK) {
                    // Passes the success on to this screen's own caller before closing.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        customerId = intent.getLongExtra("extra_key_cus_id", 0);
        curCustmSeaId = intent.getLongExtra("extra_key_cur_custm_sea_id", 0);
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The click listeners attached in onLoadFinished2 use these fields, so they must be found
        // first.
        transferItem = (TextImageNormalForm) findViewById(R.id.tnf_transfer_cus);
        removeItem = (LeftFreeTextImageNormalForm) findViewById(R.id.tnf_remove_from_cus_sea);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Both rows route to onClick below, which tells them apart by view id.
        transferItem.setOnClickListener(this);
        removeItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tnf_transfer_cus: // 转交客户
                openSeaSelector();
                break;
            case R.id.tnf_remove_from_cus_sea: // 从客户公海池中删除
                openFollowerChooser();
                break;
            default:
                // Any other id, such as a title button, goes to the base handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_transfer_customer;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_transfer_customer);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER
        };
    }

    public void openSeaSelector() {
        // 打开公海池选择界面
        CustmSeaNavigator.openSelectCustomerSea(this, customerId, curCustmSeaId, 1,
                CustomerSeaSelectActivity.createTransferListener());
    }

    public void openFollowerChooser() {
        // 打开联系人选择器
        IntentManager.MiscIntents.startChooserFromParam(this, ChooserFactory.createChooserParam(this, getString(R.string.title_selected_follower)));
    }

    /** 转交给选中的跟进人 */
    @Subscribe
    public void onEventMainThread(final ChooserEvent<ChooserParamHolder> event) {
        // @Subscribe with no thread mode delivers on the posting thread, so the work is moved onto
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An event without an activity, data or result is ignored, because each is needed
                // below.
                if (event == null || event.activity == null || event.data == null || event.result == null)
                    return;
                final BaseFragmentActivity chooserActivity = event.activity;
                final ChooserEvent.ChooserResult result = event.result;
                // Progress is shown over the chooser activity, which is still on screen.
                ProgressDialogUtils.createProgress(chooserActivity, R.string.customer_transfering);
                // The selection is read from the app-wide roster chooser, not from the event's
                // data.
                List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                // With no selected contacts, an empty list is sent, never null.
                List<Long> uids = new ArrayList<>(0);
                if (CollectionUtils.isNotEmpty(contacts)) {
                    uids = new ArrayList<>(contacts.size());
                    for (Contact contact : contacts) {
                        uids.add(contact.serverId);
                    }
                }
                PublicSeaSearcher.transferToFollowers(customerId, uids, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        chooserActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only isFinishing is checked here, unlike the sea callbacks,
                                // which also check for destruction.
                                if (!chooserActivity.isFinishing()) {
                                    ProgressDialogUtils.dismissProgress();

                                    if (info.error) {
                                        new ErrorMessages().showErrorToast(chooserActivity, info.errorCode);
                                        return;
                                    } else {
                                        chooserActivity.showCenterLongToastById(R.string.customer_transfer_success);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Shared chooser state is cleared, then the chooser
                                                // is closed through its result handle, then this
                                                // screen finishes with RESULT_OK if it is not
                                                // already finishing.
                                                ChooserParamHolder.resetAll();
                                                result.close();
                                                final CustomerTransferActivity activity = CustomerTransferActivity.this;
                                                if (!activity.isFinishing()) {
                                                    activity.setResult(Activity.RESULT_OK);
                                                    activity.finish();
                                                }
                                            }
                                        }, 400);
                                    }
                                }
                            }
                        });

                    }
                });
            }
        });
    }
}
