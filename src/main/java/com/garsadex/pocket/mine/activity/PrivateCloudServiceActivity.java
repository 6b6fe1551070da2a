/*
 * Shows the private cloud service period, user limit, serial number and company name. onResume2
 * looks up the text views and clears them. refreshData and pull-down refresh each send a
 * getPrivateInfo request, and its PrivateInfoCallback fills the views and ends the pull-down. The
 * callback reaches the activity through a weak reference.
 */
package com.garsadex.pocket.mine.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_DcGetPrivateInfoRsp;
import com.garsadex.pocket.protobuf.PB_DcPrivateInfo;
import com.garsadex.pocket.roster.net.DomainSetRequester;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.lang.ref.WeakReference;

public class PrivateCloudServiceActivity extends BaseScrollActivity {


    private TextView useTimeView;
    private TextView useCountView;
    private TextView companyNameView;
    private TextView serialNumberView;
    private ImageView logoView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_private_cloud_service;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.private_cloud_service);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg3);
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    /**
     * Views are looked up again on every resume, and their text is cleared each time.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        useTimeView = (TextView) findViewById(R.id.use_time);
        useCountView = (TextView) findViewById(R.id.use_count);
        logoView = (ImageView) findViewById(R.id.imageView);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        serialNumberView = (TextView) findViewById(R.id.tv_serial_number);

        // Cleared so that values from an earlier reply are not left showing; the logo view is not
        // touched.
        useTimeView.setText("");
        useCountView.setText("");
        serialNumberView.setText("");
        companyNameView.setText("");

    }


    @Override
    protected void refreshData() {
        super.refreshData();
        // Each call builds a new requester and a new callback, so overlapping refreshes each
        // deliver on their own.
        new DomainSetRequester().getPrivateInfo(new PrivateInfoCallback(this));
    }


    @Override
    protected void onPullDownRefresh() {
        super.onPullDownRefresh();
        // Same request as refreshData; the callback is what calls completePullDown for this
        // gesture.
        new DomainSetRequester().getPrivateInfo(new PrivateInfoCallback(this));
    }

    private class PrivateInfoCallback implements Callback {

        /**
         * Read with get() in each branch; finishPullDown and the error branch test it for null
         * before calling completePullDown.
         */
        private final WeakReference<PrivateCloudServiceActivity> activityRef;

        public PrivateInfoCallback(PrivateCloudServiceActivity activity) {
            activityRef = new WeakReference<PrivateCloudServiceActivity>(activity);
        }

        private void finishPullDown() {
            PrivateCloudServiceActivity activity = activityRef.get();
            if (activity != null) {
                activity.completePullDown();
            }
        }

        @Override
        public <T> void deliver(CallbackInfo<T> ci) {
            // On error the pull-down is completed and a toast for ci.errorCode is shown, but only
            // while the reference still yields an activity.
            if (ci.error) {
                if (activityRef.get() != null) {
                    activityRef.get().completePullDown();
                    new ErrorMessages().showErrorToast(activityRef.get(), ci.errorCode);
                }
            } else {
                // A successful reply is read from ci.data and cast to the response type.
                PB_DcGetPrivateInfoRsp rsp = (PB_DcGetPrivateInfoRsp) ci.data;
                // A null reply or info completes the pull-down and returns without showing anything.
                if (rsp == null) {
                    AppLogger.info("error", "PB_DcGetPrivateInfoRsp is null");
                    finishPullDown();
                    return;
                }
                final PB_DcPrivateInfo privateInfo = rsp.info;
                if (privateInfo == null) {
                    AppLogger.info("error", "privateInfo is null");
                    finishPullDown();
                    return;
                }


                // Without both start and end dates nothing is shown, but the pull-down is still
                // completed.
                if (activityRef.get() != null && privateInfo.start != null && privateInfo.end != null) {
                    // The view updates are posted with runOnUiThread, and completePullDown below
                    // is called right after posting, so it can run before the texts are set.
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both dates are formatted with TimeUtils.DATE_FORMAT and fill the two
                            // arguments of the use-time string.
                            String start = TimeUtils.formatTime(privateInfo.start, TimeUtils.DATE_FORMAT);
                            String end = TimeUtils.formatTime(privateInfo.end, TimeUtils.DATE_FORMAT);
                            activityRef.get().useTimeView.setText(getString(R.string.private_cloud_service_use_time, start, end));
                            // Without a limit, the count view keeps the empty text set in
                            // onResume2.
                            if (privateInfo.limit != null) {
                                activityRef.get().useCountView.setText(getString(R.string.private_cloud_service_user_count, privateInfo.limit));
                            }
                            // A missing serial number hides its view rather than leaving it blank.
                            if (privateInfo.sn != null) {
                                activityRef.get().serialNumberView.setText(getString(R.string.private_cloud_service_serial_number, privateInfo.sn));
                            } else {
                                activityRef.get().serialNumberView.setVisibility(View.GONE);
                            }
                            // The company name comes from the app's key-value store under
                            // "company", not from the reply; when it is absent the view stays
                            // empty.
                            String company = MoaApplication.getInstance2().getKvStore().get("company");
                            if (company != null) {
                                companyNameView.setText(company);
                            }
                        }
                    });

                    activityRef.get().completePullDown();
                } else {
                    finishPullDown();
                }

            }
        }
    }
}
