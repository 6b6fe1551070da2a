/*
 * Hosts a single sign-in location fragment in the frg_container slot and acts as its relay. Launch
 * extras are read first, then the fragment is placed, and every later event is handed to whatever
 * fragment currently sits in the container if it is a SignInLegwrkLocationFragment: new intents,
 * the stored customer selection, location fixes and activity results. Location runs only between
 * onResume and onPause. A single fix is requested on resume, and continuous updates start once
 * onLocationStable is called.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseLocationActivity;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.procuratorate.R;

public class LegwrkLocationActivity extends BaseLocationActivity implements View.OnClickListener,
        BaseLocationActivity.LocationCallback, LocateListener {

    public static String EXTRA_IS_ANIMATE = "is_animate";
    /** EXTRA_IS_ANIMATE的另一个名字，键相同 */
    public static final String EXTRA_ANIM = "is_animate";
    public static String EXTRA_LOCATION_STATUS = "location_statue";
    public static String EXTRA_LOCATION_ID = "location_id";

    private boolean isAnimate;

    protected FragmentManager fragmentManager;
    protected int locationStatus = 0;

    public boolean pendingLocation = false;

    private TitleBar titleBar;

    private int locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legwrk_location);
        // Must run before showLocationFragment because it assigns fragmentManager, which the
        // transaction uses.
        initArguments();
        if (isAnimate) {
            ActivityUtils.applyTransition(this);
        }
        showLocationFragment();
        setSkipCount(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed on as a customer-picker result, but only when the container
        // holds the sign-in fragment.
        if (intent != null) {// 返回选择的客户信息
            Fragment frg = fragmentManager.findFragmentById(R.id.frg_container);
            if (frg != null && frg instanceof SignInLegwrkLocationFragment) {
                ((SignInLegwrkLocationFragment) frg).handleCustomerResult(intent);
            }
        }
    }

    private void initArguments() {
        // Defaults when the extras are missing: animate true, location status 1, location id 0.
        isAnimate = getIntent().getBooleanExtra(EXTRA_IS_ANIMATE, true);
        locationStatus = getIntent().getIntExtra(EXTRA_LOCATION_STATUS, 1);
        locationId = getIntent().getIntExtra(EXTRA_LOCATION_ID, 0);

        fragmentManager = getSupportFragmentManager();

        titleBar = TitleBar.create(this, this, this, this, R.string.new_leg_location, this, TextView.class,
                R.string.cancel);
    }

    protected void showLocationFragment() {
        Fragment frg = new SignInLegwrkLocationFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frg_container, frg);
        // The back-stack entry is tagged with the fragment's simple class name.
        transaction.addToBackStack(frg.getClass().getSimpleName());
        FragmentUtils.commit(transaction);
    }

    /**
     * Reapplies a customer preselected by the caller's intent, and runs on every resume. It acts
     * only when the extra is present and greater than zero (the missing-value default is -1). In
     * that case the fragment also gets setCustomerEnabled(false), so the preselected customer
     * cannot be changed.
     */
    private void forwardCustomerSelection() {
        Fragment frg = fragmentManager.findFragmentById(R.id.frg_container);
        Intent i = getIntent();
        if (frg != null && i != null && frg instanceof SignInLegwrkLocationFragment) {
            // 返回选择的客户信息
            if (i.hasExtra("extra_customer_sid_selected")) {
                long sidSelected = i.getLongExtra("extra_customer_sid_selected", -1L);
                if (sidSelected > 0) {
                    ((SignInLegwrkLocationFragment) frg).handleCustomerResult(getIntent());
                    ((SignInLegwrkLocationFragment) frg).setCustomerEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        forwardCustomerSelection();
        // When pendingLocation is true the whole location start-up is skipped for this resume.
        if (!pendingLocation) {
            // 开始定位
            startLocation();
            // Registers this activity as the receiver so fixes reach locationCallback below and
            // from there the fragment.
            setLocationCallback(this);
            Fragment frg = fragmentManager.findFragmentById(R.id.frg_container);
            // The fragment is told the moment this locate round began.
            long lastLoaded = System.currentTimeMillis();
            if (frg instanceof SignInLegwrkLocationFragment) {
                ((SignInLegwrkLocationFragment) frg).setLastLocateTime(lastLoaded);
            }
            // try start single location .
            startSingleLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止定位
        stopLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment sits on the back stack, so the default back handling would pop it and leave
        // an empty container; finishing directly closes the screen in one press.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the title-bar cancel and the back key both pass through this
        // extra step.
        ActivityUtils.onActivityFinish(this);
    }

    // -----------------------------定位回调---------------------------------

    @Override
    public void locationCallback(LocationPointInfo locationPointInfo, LocationCache locationCache,
            double currentLathngAccuracy) {

        // The accuracy argument is not forwarded; the fragment receives only the point and the
        // cache.
        Fragment frg = fragmentManager.findFragmentById(R.id.frg_container);
        if (frg != null) {
            if (frg instanceof SignInLegwrkLocationFragment) {
                ((SignInLegwrkLocationFragment) frg).locationCallback(locationPointInfo, locationCache);
            }
        }
    }

    // --------------------------定位回调-end--------------------------

    // --------------------------查询与地址选择回调----------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results with no data, are dropped before any request code is
        // examined.
        if (data != null && resultCode == RESULT_OK) {
            Fragment frg = fragmentManager.findFragmentById(R.id.frg_container);
            if (frg != null) {
                switch (requestCode) {
                // Request code 1 carries a customer choice and 2 carries a picked address; any
                // other code is ignored.
                case 1: // 选择客户回调
                    if (frg instanceof SignInLegwrkLocationFragment) {
                        ((SignInLegwrkLocationFragment) frg).handleCustomerResult(data);
                    }
                    break;
                case 2: // 选择地址
                    if (frg instanceof SignInLegwrkLocationFragment) {
                        ((SignInLegwrkLocationFragment) frg).handleLocationResult(data);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    // --------------------查询与地址选择回调---end---------------

    @Override
    public void onLocationStable() {
        // Switches from the single fix started in onResume to continuous updates.
        startContinuousLocation();
    }

}
