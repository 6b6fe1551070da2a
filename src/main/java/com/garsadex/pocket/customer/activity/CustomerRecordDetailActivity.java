/*
 * Shows one customer communication record by reusing the sales-opportunity record detail screen,
 * with customer header info, a customer reply module and a customer share payload swapped in. When
 * a record arrives through onCustomerRecordLoaded, it binds the record and the customer name, then
 * calls loadRecordLine. That method builds a line view object on the executor and posts
 * bindPictures back to the UI thread. bindPictures shows or hides the promo-SMS visit row using
 * recordMode, which the same background task sets just before posting. The activity registers on
 * the default EventBus in onCreate and unregisters in onDestroy, and a failed send for this record
 * hides that same row.
 */
package com.garsadex.pocket.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.legwork.PromoSmsHelper;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.salesopp.activity.SalesOppRecordDetailActivity;
import com.garsadex.pocket.uin.common.BaseCommentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerRecordDetailActivity extends SalesOppRecordDetailActivity {
    /**
     * Created as a cached pool in onCreate. If it is still null, loadRecordLine falls back to a
     * single-thread executor.
     */
    private ExecutorService executor;
    /**
     * Written on the executor thread by loadRecordLine and holds the last record passed to it.
     */
    private ComRecord currentRecord;
    /**
     * Revisit message state read from LegWorkRepository on the executor thread before bindPictures
     * is posted. bindPictures turns the value 1 into the flag it passes to
     * PromoSmsHelper.isPromoFlaggedByVo.
     */
    int recordMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventBus receive SendResult events, and onDestroy undoes it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        executor = Executors.newCachedThreadPool();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(PromoSmsHelper.SendResult result) {
        try {
            // Only a failed send whose serverId equals comrecordSid hides the visit row.
            // Successful results, and results for other records, leave it as it is. Any exception
            // or error here is printed and swallowed.
            if (!result.success && comrecordSid == result.serverId) {
                RelativeLayout relative = (RelativeLayout) findViewById(R.id.relative_msg_visit);
                if (relative != null) {
                    relative.setVisibility(View.GONE);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscriber is unregistered only when it is currently registered.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initFragment() {
        super.initFragment();

        // 加接口分类
        setEmptyTip(R.string.error_customer_recored_recode_not_del);// 在不存在时的提示语
        // Replies on this screen are loaded for the customer communication record module.
        loadingHelper.setReplyModule(Reply.ReplyModule.CUS_COMRECORD);
    }

    @Override
    protected void setupTitleBar() {
        titleBar = TitleBar.create(
                this,
                this,
                this,
                this,
                R.string.customer_comunicate_record_detail,
                this,
                ImageButton.class,
                R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                ImageButton.class,
                R.drawable.menu_shrink);
        // Until a record is bound the right menu is hidden, because its actions all need recordVo.
        if (recordVo == null) {
            titleBar.hideAllRightItems();
        }
    }

    @Override
    protected void bindHeaderInfo() {
        // Shows the customer name kept from the last loaded customer, and is skipped when the
        // header text view is absent.
        if (parentInfoText != null) {
            parentInfoText.setText(customerName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                // The right button does nothing until a record is bound. When the record's contact
                // is the current user, the more popup opens; otherwise the record is shared
                // straight to chat.
                if (recordVo != null) {
                    if (recordVo.contact != null && currentUserId == recordVo.contact.serverId) {
                        showMorePopup(view, false);
                    } else {
                        shareRecordToChat(recordVo);
                    }
                }
                break;
            case R.id.txt_parent_info:
                // Opens the customer profile for customerServerId, which onCustomerRecordLoaded
                // copies from the loaded record.
                AppRouter.CustomerIntents.startCustomerInfo(this, customerServerId, false);
            default:
                break;
        }
    }

    @Override
    public void onCustomerRecordLoaded(
            ComRecord record, Customer customer, int errorCode) {
        // onRefresh runs for every outcome, including a null record, and a refresh load also ends
        // the pull-to-refresh state.
        onRefresh();
        if (loadMode == LoadMode.refresh)
            loadingHelper.finishRefresh();
        if (record == null) {
            // With no record and no network, only a toast is shown and the current view stays.
            // With a network, only NOT_EXIST switches to the not-exist view and hides the right
            // menu; other error codes leave the screen unchanged.
            if(!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.network_is_not_currently_available);
            } else {
                if(errorCode == ErrorCodes.NOT_EXIST) {
                    setEmptyTip(R.string.error_customer_recored_recode_not_del);// 在不存在时的提示语
                    showNotExistView();
                    titleBar.hideAllRightItems();
                }
            }
        }
        else {
            customerServerId = record.customerServerId;
            bindRecord(
                    ComRecordLineVo.ComRecordLineVoFactory.fromRecord(record), false);
            // A missing or deleted customer turns the header into a plain notice with no icon and
            // no click action.
            if (customer == null || customer.isDelete() == IsDelete.YES) {
                parentInfoText.setText(R.string.error_customer_not_exist);
                parentInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                parentInfoText.setOnClickListener(null);
            } else {
                customerName = customer.name;
                parentInfoText.setText(customer.name);
                parentInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer,
                        0, 0, 0);
            }
            if (firstLoad) {
                firstLoad = false;
            }
            // Pictures and the promo row are bound asynchronously after the main record bind.
            loadRecordLine(record);
        }

    }

    public void loadRecordLine(final ComRecord record) {
        if (record != null) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            // A shut-down executor makes the call a no-op, so no pictures or promo row are bound.
            if (!executor.isShutdown()) {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        currentRecord = record;
                        List<ComRecord> recs = new ArrayList<ComRecord>();
                        recs.add(record);
                        // The factory gets a one-element list and no leg works, so only the first
                        // resulting line object is used.
                        final List<ComRecordLineVo> result = ComRecordLineVo.ComRecordLineVoFactory.fromRecordsAndLegWorks(
                                recs, null);
                        recordMode = LegWorkRepository.getRevisitMsgState();
                        if (CollectionUtils.isNotEmpty(result)) {
                            final ComRecordLineVo vo = result.get(0);
                            if (vo != null) {
                                // View updates must run on the UI thread, so bindPictures is
                                // posted back there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindPictures(vo);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    public void bindPictures(final ComRecordLineVo vo) {
        RelativeLayout relative = (RelativeLayout) findViewById(R.id.relative_msg_visit);
        ImageView img_promo_line= (ImageView) findViewById(R.id.img_promo_line);
        if (img_promo_line != null) {
            img_promo_line.setVisibility(View.VISIBLE);
        }
        if (relative != null) {
            // The row is visible only when PromoSmsHelper flags the vo, with recordMode == 1
            // passed as the flag. The click listener is attached whether or not the row is shown.
            relative.setVisibility(PromoSmsHelper.isPromoFlaggedByVo(vo,recordMode==1 ) ? View.VISIBLE : View.GONE);
            relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoSmsHelper.showSmsDialog(CustomerRecordDetailActivity.this,
                            null, vo);
                }
            });
        }
    }

    @Override
    public BaseCommentActivity getCommentActivity() {
        return this;
    }

    /**
     * 把该拜访记录分享到消息
     */
    @Override
    public void shareRecordToChat(ComRecordLineVo vo) {
        // Nothing is shared when the name view or vo is null. The view's context is used to start
        // the chat forwarding screen.
        if (userNameText != null && vo != null) {
            if (userNameText.getContext() != null) {
                JsonObject jo = new JsonObject();
                jo.addProperty("communicationSid", vo.serverId);
                //客户内容，包含当前联系人名字
                String time = vo.createdTime > 0 ? TimeUtils.formatDateTime(new Date(vo.createdTime)) : "";
                String content = getString(R.string.comrecord_customer);
                if (vo.contact != null) {
                    content = vo.contact.getName() + content;
                }
                jo.addProperty("content", content + "(" + time + ")");
                jo.addProperty("type", "customer");
                // The JSON payload is wrapped as a COM_RECORD message and passed as a one-message
                // list to startTransformChat.
                IMBaseChatMessage msg =
                        ImMessageBuilder.buildTypedMessage(jo.toString(), IMContentType.COM_RECORD);
                ArrayList<IMBaseChatMessage> msgs = new ArrayList<IMBaseChatMessage>();
                msgs.add(msg);
                AppRouter.ChatIntents.startTransformChat(userNameText.getContext(), msgs);
            }
        }
    }

}
