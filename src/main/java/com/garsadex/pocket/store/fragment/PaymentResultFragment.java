/*
 * Shows the outcome screen after a store payment and lets the user leave it. onCreateView builds a
 * PaymentResultLayout, binds its views, then reads the arguments bundle. When a pay type is
 * present, the server payment check runs first, unless notifyFlag is set. Either way the result
 * ends in loadServerItemInfo, which fills payInfoText from the product's conclusion template; the
 * template gets a count, a date or a quantity, depending on the product type. The back button
 * broadcasts a success action for pay types 1 and 2, opens a follow-up screen chosen by
 * targetClass, and finishes the host activity.
 */
package com.garsadex.pocket.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.model.StoreModelBase;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.PaymentResultLayout;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：支付结果页面
 */
public class PaymentResultFragment extends BaseFragment{

    //顶部的layout
    protected LinearLayout topLayout;
    protected LinearLayout bottomLayout;

    /**
     * Set in onCreate from the host activity; onCreateView's own inflater parameter shadows this
     * field, so that method never reads it.
     */
    protected LayoutInflater inflater;

    private final String tag = PaymentResultFragment.class.getSimpleName();

    /**
     * Created in the constructor with no Looper argument, so it is bound to the Looper of the
     * thread that constructs the fragment.
     */
    protected Handler handler;

    protected TextView payStateText; //支付是否成功的文本

    protected TextView payInfoText; //支付项目的文本

    protected TextView startupHintText;

    protected ImageView successLogo;

    protected Button backButton;

    /**
     * Copied from the order in handleArguments and passed to the server payment check; it stays
     * null when no order was supplied.
     */
    protected String tradeId; //流水id

    /**
     * Read from the "payType" argument, with -1 when absent; -1 skips the payment check, and only
     * 1 and 2 trigger a broadcast on the back button.
     */
    protected int payType; //支付方式

    //true：不再通过客户端查询支付结果
    protected boolean notifyFlag = false;

    /**
     * Passed unchanged to StoreService3.checkPayState; nothing in this class changes it from 1.
     */
    protected int queryType = 1;

    /**
     * Defaults to an empty string, so loadServerItemInfo sends no request when no order was given.
     */
    protected String productId = "";

    protected Order order;

    /**
     * Read only when the back button is clicked: null opens the product in-use list,
     * LaunchActivity opens LaunchActivity, and any other class opens MoaChatActivity.
     */
    protected Class targetClass; //跳转的类

    public static PaymentResultFragment newInstance(Bundle argument) {
        PaymentResultFragment instance = new PaymentResultFragment();
        instance.setArguments(argument);
        return instance;
    }

    /**
     * The handler is made here rather than in onCreate, so it already exists before any lifecycle
     * callback runs.
     */
    public PaymentResultFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
    }

    /**
     * Views are bound before handleArguments runs, because handleArguments may change
     * startupHintText's visibility and start the result check that later writes payInfoText.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PaymentResultLayout layout = new PaymentResultLayout(getContext());
        bindViews(layout);

        handleArguments(getArguments());
        return layout;
    }

    protected void bindViews(View view) {
        topLayout = (LinearLayout) view.findViewById(R.id.ll_top_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_layout);
        successLogo = (ImageView) view.findViewById(R.id.iv_success_logo);
        startupHintText = (TextView) view.findViewById(R.id.tv_startup_hint);
        payStateText = (TextView) view.findViewById(R.id.tv_pay_state);
        payInfoText = (TextView) view.findViewById(R.id.tv_pay_info);

        backButton = (Button) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pay type 1 sends the "payment_wechatpay_success" action and 2 sends
                // "payment_alipay_success"; any other value sends nothing.
                if (payType == 1) {
                    //微信支付成功
                    Intent intent = new Intent("payment_wechatpay_success");
                    getActivity().sendBroadcast(intent);
                } else if (payType == 2) {
                    Intent intent = new Intent("payment_alipay_success");
                    getActivity().sendBroadcast(intent);
                }

                // Both activity targets get the product id as "extra_product_id" and are started
                // with clear-top routing; an exception while starting is printed and swallowed.
                if (targetClass == null) {
                    AppRouter.StoreIntents.startProductInUseList(getActivity());
                } else {
                    try {
                        if (targetClass == LaunchActivity.class) {
                            Intent intent = new Intent(getActivity(), LaunchActivity.class);
                            intent.putExtra("extra_product_id", productId);
                            AppRouter.startIntentClearTop(getActivity(), intent);
                        } else {
                            Intent intent = new Intent(getActivity(), MoaChatActivity.class);
                            intent.putExtra("extra_product_id", productId);
                            AppRouter.startIntentClearTop(getActivity(), intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every routing branch, including one whose start threw, so the result
                // screen always closes on back.
                getActivity().finish();
            }
        });
    }

    /**
     * A null bundle leaves all defaults in place and starts nothing. Otherwise the order supplies
     * the product id and trade id, and the check starts only when payType is not -1.
     */
    private void handleArguments(Bundle bundle) {
        if (bundle != null) {
            payType = bundle.getInt("payType", -1);
            notifyFlag = bundle.getBoolean("notifyFlag", false);
            order = bundle.getParcelable("order");
            if (order != null) {
                productId = order.productId;
                // Only a startup-screen product reveals the extra hint text; for other products it
                // keeps its layout visibility.
                if (order.product.getFunction() == ProductType.STARTUP_SREEN) {
                    startupHintText.setVisibility(View.VISIBLE);
                }
                tradeId = order.tradeId;
            }

            if (payType != -1) {
                checkPayResult();
            }
        }
    }

    private void loadServerItemInfo() {
        if (!TextUtils.isEmpty(productId)) {
            // The server is asked for paid info (isPaid 1) only for one fixed product id; every
            // other product sends 0.
            int isPaid = 0;
            if ("144705271616603025848".equals(productId)) {
                isPaid = 1;
            }

            StoreService3.loadServerItemInfo(productId, isPaid, new LoadCallback<ServerItemInfo>() {
                @Override
                public void onSuccess(final ServerItemInfo serverItemInfo) {
                    // A StoreModelBase event is posted on every success, even when the reply has
                    // no product info and the screen text is left unchanged.
                    EventBus.getDefault().post(new StoreModelBase());
                    if (serverItemInfo != null && serverItemInfo.productInfo != null) {
                        // UI work is skipped once the activity is gone or finishing; the reply is
                        // then only logged.
                        if (getActivity() != null && !getActivity().isFinishing() && serverItemInfo != null && serverItemInfo.productInfo != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (serverItemInfo.productInfo.type == 1 || serverItemInfo.productInfo.type == 2) {
                                        if (serverItemInfo.productInfo.getFunction() == ProductType.MASS_TEXT) {
                                            // The template receives the total message count,
                                            // order.num times the period count; for example, num 2
                                            // with 500 per period formats 1000.
                                            payInfoText.setText(String.format(serverItemInfo.productInfo.conclusion, order.num * serverItemInfo.productInfo.getPeriodTimeNum()));
                                            AppLogger.info("Payment", "购买短信条数:" + (order.num * serverItemInfo.productInfo.getPeriodTimeNum()));
                                        } else if ("144705271616603025865".equals(serverItemInfo.productInfo.productId)) {
                                            try {
                                                if (!TextUtils.isEmpty(serverItemInfo.productInfo.conclusion) && serverItemInfo.endTime > 0) {
                                                    payInfoText.setText(String.format(serverItemInfo.productInfo.conclusion, serverItemInfo.quantity));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                            if (!TextUtils.isEmpty(serverItemInfo.productInfo.conclusion) && serverItemInfo.endTime > 0) {
                                                long time = 0;
                                                try {
                                                    // time becomes midnight of the current day in the
                                                    // app's time; if parsing fails, it stays 0.
                                                    time = TimeUtils.parseDateTime(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00");
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    //如果开始时间当天，不需要显示
                                                    if (serverItemInfo.endTime > time) {
                                                        String startTime = TimeUtils.formatTime(serverItemInfo.endTime, TimeUtils.DATE_FORMAT);
                                                        payInfoText.setText(String.format(serverItemInfo.productInfo.conclusion, startTime));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                AppLogger.info("Payment", "endTIme:" + serverItemInfo.endTime + " server time:" + time);
                                            }
                                        }
                                    } else if (serverItemInfo.productInfo.type == 3) {
                                        if (!TextUtils.isEmpty(serverItemInfo.productInfo.conclusion) && order.personInfos != null) {
                                            // For type 3 the template takes two values: the number
                                            // of people on the order, then num times the period
                                            // count.
                                            payInfoText.setText(String.format(serverItemInfo.productInfo.conclusion, order.personInfos.size(), order.num * serverItemInfo.productInfo.getPeriodTimeNum()));
                                        }
                                    } else if ("144705271616603025848".equals(serverItemInfo.productInfo.productId)) {
                                        try {
                                            if (!TextUtils.isEmpty(serverItemInfo.productInfo.conclusion) && serverItemInfo.endTime > 0) {
                                                payInfoText.setText(String.format(serverItemInfo.productInfo.conclusion, serverItemInfo.endTime));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            AppLogger.info("Payment", "ServerItemInfo:" + serverItemInfo);
                        }
                    }
                }

                @Override
                public void onError(int error, String errMsg) {
                    AppLogger.info("PaymentResultActivity", "error=" + error + "， message=" + errMsg);
                }
            }, true);
        }
    }

    /**
     * 完成支付后检查支付结果
     */
    protected void checkPayResult() {
        // notifyFlag true means the result is already known, so the server query is skipped and
        // item info loads directly.
        if (!notifyFlag) {
            StoreService3.checkPayState(payType, queryType, tradeId, 0, "", new LoadCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    AppLogger.info(tag, "data=" + data);

                    // Item info loads for any Boolean the check returns, not only true; errors are
                    // only logged and leave the screen text unchanged.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadServerItemInfo();
                            }
                        });
                    }
                }

                @Override
                public void onError(int error, String errMsg) {
                    AppLogger.info(tag, "error=" + error + ", message=" + errMsg);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadServerItemInfo();
                }
            });
        }
    }

    /**
     * Must be called before the back button is clicked to take effect, since the click handler
     * reads the field at click time.
     */
    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }
}
