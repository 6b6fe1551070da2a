/*
 * Draws legwork markers for the visible map area, filtered by a chosen member and by a time window
 * taken from the launch intent. When the base map reports its corner positions through loadBounds,
 * restartLocating sends a RangeQuery to LegWorkRepository. resultCallback then drops replies that
 * are late, failed or outdated, and draws the rest on the UI thread. Picking a member in the
 * filter bar reruns the same query. Each marker gets an info view sized to its text, and tapping
 * that view opens the legwork detail.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResult;
import com.garsadex.pocket.customer.CustomerMemberFilterLoader;
import com.garsadex.pocket.legwork.dto.RangeQuery;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.CrmMapActivity;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.map.MapPositionUtils;
import com.garsadex.pocket.protobuf.PB_MapPostion;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LegwrkMapModelActivity extends CrmMapActivity implements View.OnClickListener,
        CustomerMemberFilterLoader.ContactSelectedListener
{

    // 记住选择的人员
    private long selectedContactId = -1l;
    private FilterBar filterBar;
    private CustomerMemberFilterLoader customerFilter;
    /**
     * A single-thread executor is handed to the member filter loader and shut down in onDestroy.
     */
    private ExecutorService executor;

    private PB_MapPostion fromPosition, toPosition;

    private long startTime, endTime;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_custm_map_model;
    }

    @Override
    protected int getMapViewId()
    {
        return R.id.bmapsView;
    }

    @Override
    protected void initViews()
    {
        findViewById(R.id.location).setOnClickListener(this);
        TitleBar.create(this, this, this, this, R.string.customer_map_model, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        // Reads the start/end time extras (defaulting both to now), then builds the filter bar.
        readTimeExtras();
        initFilterBar();
    }

    private void readTimeExtras()
    {

        // When an extra is absent it defaults to the current time. With neither extra, start and
        // end are two separate reads of the clock, so the window is at most a few milliseconds
        // wide.
        startTime = getIntent().getLongExtra("start_time", System.currentTimeMillis());
        endTime = getIntent().getLongExtra("end_time", System.currentTimeMillis());
        AppLogger.info("CrmMapActivity", "接收到传入参数 startTime=" + startTime + " endTime=" + endTime);
    }

    private void initFilterBar()
    {
        filterBar = (FilterBar) findViewById(R.id.filter_bar);
        filterBar.setBackgroundColor(0xFFFAFAFA);
        filterBar.setLeftBtnShow(true);
        filterBar.clearFaces();
        filterBar.setCheckController(new FilterBar.CheckController());

        customerFilter = new CustomerMemberFilterLoader();
        customerFilter.setListener(this);

        executor = Executors.newSingleThreadExecutor();
        customerFilter.setActivity((BaseFragmentActivity) LegwrkMapModelActivity.this);
        // Section index 3 must be the same for the loader, the event listener, the ellipsizing and
        // the section text; the later literal 3 refers to that same section.
        int i = 3;
        customerFilter.setFilterIndex(i);
        customerFilter.setExecutor(executor);
        filterBar.setFilterEventListener(customerFilter, i);

        filterBar.setEllipsize(TextUtils.TruncateAt.END, i);
        filterBar.setSectionText(R.string.all_member, 3);
        customerFilter.bindFilterBar(filterBar);
        filterBar.setOnSingleItemSelectListener(customerFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (customerFilter != null)
        {
            // Picker results arriving as new intents go to the member filter.
            customerFilter.handleIntent(intent);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_title_left:
                onBackPressed();
                break;
            case R.id.location:
                moveToLocation();
                break;
        }
    }

    @Override
    protected String getPreferenceKey()
    {
        return "legwrk_map_model_skip_setting";
    }

    @Override
    public void onContactSelected(boolean fromSelect, Contact contact)
    {
        AppLogger.info("CrmMapActivity", "onContactSelect changed =" + fromSelect + " contact=" + contact);
        // Only selections coming from the picker trigger a new query; other notifications are just
        // logged.
        if (fromSelect)
        {
            if (contact == null) // 所有成员
            {
                selectedContactId = -1l;
                filterBar.setSectionText(R.string.all_member, 3);
            }
            else
            // 已选某成员
            {
                selectedContactId = contact.serverId;
                filterBar.setSectionText(contact.name, 3);

            }
            // A member change redraws immediately using the bounds already known.
            restartLocating();
        }
    }

    private void restartLocating()
    {
        // Until loadBounds has supplied both corners there is nothing to query, so the request is
        // skipped and only logged.
        if (fromPosition != null && toPosition != null)
        {
            LegWorkRepository.queryRange(
                    new RangeQuery(fromPosition, toPosition, selectedContactId, startTime, endTime),
                    resultCallback);
        }
        else
        {
            AppLogger.info("CrmMapActivity", "还未获取的位置，无法请求");
        }
    }

    /**
     * Compares the query a reply belongs to with the current state. For example, if the map is
     * panned after a request is sent, fromPosition changes and the older reply is discarded.
     * Changing the member does the same through pid. The time window is not compared.
     */
    public boolean isStaleQuery(RangeQuery rangeQuery)
    {
        return MapPositionUtils.isDifferent(rangeQuery.topLeft, fromPosition)
                || MapPositionUtils.isDifferent(rangeQuery.bottomRight, toPosition)
                || rangeQuery.pid != selectedContactId;
    }

    Callback resultCallback = new Callback()
    {
        @Override
        public <T> void deliver(final Callback.CallbackInfo<T> info)
        {
            // Replies that arrive after the screen is closing are dropped, so markers are never
            // drawn on a dead map.
            if (isFinishing() || isActivityDestroyed())
            {
                return;
            }
            if (info.error)
            {
                // Failed queries are ignored without feedback and the markers already shown stay.
                return;
            }

            // Only OnReturnResult replies carry the originating RangeQuery, so only those can be
            // checked for staleness; other replies are drawn as they are.
            if (info instanceof OnReturnResult)
            {
                RangeQuery extraInfo = (RangeQuery) ((OnReturnResult) info).extra;
                if (isStaleQuery(extraInfo))
                {
                    return;
                }
            }

            // deliver may run off the main thread, so marker drawing is posted to the UI thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showMarkers(info.dataList);
                }
            });
        }
    };

    @Override
    protected void loadBounds(PB_MapPostion from, PB_MapPostion to)
    {
        this.fromPosition = from;
        this.toPosition = to;
        // Each bounds change from the base map triggers a fresh query with the current member and
        // time window.
        restartLocating();
    }

    @Override
    protected void onMarkerInfoClick(Marker marker)
    {
        Object object = marker.getObject();
        CrmMarkerVo markerVo = null;
        // Markers without a CrmMarkerVo attached are ignored on tap.
        if (object != null && object instanceof CrmMarkerVo)
        {
            markerVo = (CrmMarkerVo) object;
        }
        if (markerVo !=null)
        {
            AppRouter.LegworkIntents.startLegWrkDetail(LegwrkMapModelActivity.this, markerVo.legworkId, 0l);
        }
    }

    /**
     * Cached maximum width for info views; 0 means it has not yet been computed, and it is filled
     * on first use.
     */
    int maxViewWidth = 0;

    @Override
    protected View createInfoView(CrmMarkerVo markerVo)
    {
        View infoView = getLayoutInflater().inflate(R.layout.layout_legwrk_map_popup, null);
        TextView customerName = (TextView) infoView.findViewById(R.id.d_name);
        LinearLayout llCustomerName = (LinearLayout) infoView.findViewById(R.id.customer_name_container);
        if (markerVo.customerDeleted)
        {
            customerName.setText(R.string.legwrk_customer_has_del);
        }
        else
        {
            customerName.setText(markerVo.customerName);
        }

        TextView time = (TextView) infoView.findViewById(R.id.time);
        time.setText(TimeUtils.formatTime(markerVo.time));

        TextView userName = (TextView) infoView.findViewById(R.id.user_name);
        ImageView headIcon = (ImageView) infoView.findViewById(R.id.head_icon);
        // applyDeletedState returning false means the contact is still present, so the avatar and
        // name are filled in here.
        if (!ContactViewUtils.applyDeletedState(headIcon, userName, imageCache, markerVo.contact,
                markerVo.contactServerId))
        {// 需要展示头像
            PictureInfo pictureInfo = PictureInfo.newContactSmall(markerVo.contact.thumbLabel);
            imageCache.displayImage(pictureInfo, markerVo.contact.name, headIcon);
            userName.setText(markerVo.contact.getName());
        }

        // UNSPECIFIED measurement gives each view its natural width, which setViewWidth then
        // compares.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        customerName.measure(spec, spec);
        View view = infoView.findViewById(R.id.root_top_view);
        view.measure(spec, spec);

        int customerMeasureWidth = customerName.getMeasuredWidth();
        int classesMeasuredWidth = view.getMeasuredWidth();
        setViewWidth(infoView.findViewById(R.id.root_view), classesMeasuredWidth, customerMeasureWidth);

        // The customer row is hidden when the id is below 1, the name is empty or the customer is
        // deleted. This happens after measuring, so the hidden name still counts toward the width.
        if (markerVo.customerId < 1 || TextUtils.isEmpty(markerVo.customerName) || markerVo.customerDeleted)
        {
            llCustomerName.setVisibility(View.GONE);
        }

        return infoView;
    }

    /**
     * Sets the view to the wider of the two widths, unless either reaches the cap, in which case
     * it uses the cap itself. The cap is the screen width less 30dp. For example, with a cap of
     * 1050px, widths 400 and 600 give 600, while 400 and 1200 give 1050.
     */
    private void setViewWidth(View view, int width1, int width2)
    {
        if (view != null)
        {
            if (maxViewWidth == 0)
            {
                int margin = DensityUtils.dpToPx(LegwrkMapModelActivity.this, 30f);
                maxViewWidth = ActivityUtils.getScreenSize(LegwrkMapModelActivity.this).x
                        - margin;
            }
            int tempWidth = maxViewWidth;
            if (width1 < maxViewWidth && width2 < maxViewWidth)
            {
                tempWidth = width1 >= width2 ? width1 : width2;
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = tempWidth;
            view.setLayoutParams(layoutParams);
        }
    }

}
