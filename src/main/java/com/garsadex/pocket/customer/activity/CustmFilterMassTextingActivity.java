/*
 * Mass-texting filter screen whose Next button checks the server-adjusted time of day against the
 * send window in the prerequisites received by intent. Inside the window it opens the
 * selected-customers screen with the chosen labels, customer type, signature and bill border.
 * Outside it, a dialog shows the allowed hours, and closing the dialog also closes this screen.
 * The server time offset is refreshed each time loading is shown.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.customer.net.DomainSmsPrerequisiteRsp;
import com.garsadex.pocket.customer.wedget.SmsValidTimeDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;

/**
 * 客户群发过滤activity
 *
 */
public class CustmFilterMassTextingActivity extends CustmFilterMassTextingBaseActivity {

    private DomainSmsPrerequisiteRsp prerequisites;

    /**
     * Milliseconds added to the device clock to approximate server time. Set in onShowLoading and
     * read by isInSendWindow.
     */
    private long timeOffset;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        prerequisites = intent.getParcelableExtra("extra_prerequisites");
        return intent;
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        timeOffset = ApplicationUtils.getServerTimeOffset();
    }

    @Override
    protected boolean supportsCopy() {
        return true;
    }


    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_next};
    }


    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        if (isInSendWindow()) {
            // The selected type comes from the base class: -1 for none, 0 for both options, 1 for
            // followed only, 2 for copied only.
            AppRouter.CustomerIntents.startCustmsSelected(this, getSelectedLabelDoc(), getSelectedType(), prerequisites.sign, prerequisites.billBorder);
        } else {
            titleBar.setRightState(0);
            final SmsValidTimeDialog dialog = new SmsValidTimeDialog(this);
            dialog.setSingleText(R.string.got_it);
            dialog.setMessage(getString(R.string.mass_texting_valid_send_time, TimeUtils.formatTime(prerequisites.sendBeginTime, "HH:mm", TimeUtils.getTimeZone()), TimeUtils.formatTime(prerequisites.sendEndTime, "HH:mm", TimeUtils.getTimeZone())));
            dialog.setSingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismissing the dialog also finishes the screen, so the user cannot continue
                    // outside the window.
                    finish();
                }
            });
            // Touching outside does not dismiss the dialog, so the only way out is the button that
            // finishes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 是否在可发送时间内
     */
    private boolean isInSendWindow() {
        // Only hour, minute and second are compared, so the dates stored in sendBeginTime and
        // sendEndTime are ignored.
        long currentTime = System.currentTimeMillis() + timeOffset;
        Calendar currentCalendar = TimeUtils.getCalendar();
        Calendar startTimeCal = TimeUtils.getCalendar();
        Calendar endTimeCal = TimeUtils.getCalendar();
        currentCalendar.setTimeInMillis(currentTime);
        startTimeCal.setTimeInMillis(prerequisites.sendBeginTime);
        endTimeCal.setTimeInMillis(prerequisites.sendEndTime);

        long currentSecond = currentCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                currentCalendar.get(Calendar.MINUTE) * 60 + currentCalendar.get(Calendar.SECOND);

        long startSecond = startTimeCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                startTimeCal.get(Calendar.MINUTE) * 60 + startTimeCal.get(Calendar.SECOND);

        long endSecond = endTimeCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                endTimeCal.get(Calendar.MINUTE) * 60 + endTimeCal.get(Calendar.SECOND);

        // The start is inclusive and the end exclusive. With 08:00 (28800) to 20:00 (72000),
        // 19:59:59 (71999) passes and 20:00:00 (72000) fails. A window whose start is later than
        // its end matches no time.
        return currentSecond >= startSecond && currentSecond < endSecond;
    }
}
