/*
 * Runs a sign-in screen: it waits for a usable location fix, fetches the sign time from the
 * server, lets the user pick a customer and submits the result as a draft LegWork. The host
 * activity feeds fixes into locationCallback, which compares each one to the first fix; once a fix
 * is accepted, it stops locating and starts fetchSignTime, and when the time arrives the address
 * is shown and made clickable. onResume reloads the customer-required setting and runs a
 * store-access check that can lock the customer form. Results from the map and customer screens
 * return through handleLocationResult and handleCustomerResult, and then onConfirmClick validates
 * the input and saves.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.HandlerCallback;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.constants.StoreAccessHelper;
import com.garsadex.pocket.uin.widget.FormTips;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.procuratorate.R;

public class SignInLegwrkLocationFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = SignInLegwrkLocationFragment.class.getSimpleName();
    private LocationPointInfo location;
    private long signTime;
    private LocateListener listener;
    private Button confirmButton;
    /**
     * Counts the fixes passed to locationCallback; the first fix is kept as the baseline and every
     * later one is compared to it.
     */
    private int locateTimes;
    /**
     * Coordinates of the first fix only; they are assigned while locateTimes is 1 and are not
     * changed afterward.
     */
    private Double lastLat;
    private Double lastLon;

    private TextImageNormalForm customerForm;
    private FormTips customerTips;
    /**
     * Id of the selected customer; -1 means none was chosen, and onConfirmClick treats any value
     * at or below 0 the same way.
     */
    public long customerId = -1;
    /**
     * Set by the last callback of the store-access check; nothing resets it, and it lifts the
     * customer requirement in onConfirmClick.
     */
    private boolean customerUnavailable = false;

    private TextView addressView;
    /**
     * Set once a later fix repeats the first; from then on, accepted fixes are throttled by
     * locateIntervalMillis.
     */
    private boolean locationStable;

    private boolean customerRequired;

    /**
     * Supplied by setLastLocateTime; while it stays 0, the throttle never holds back a fix.
     */
    private long lastLocateTime;
    /**
     * Once the location is stable, a fix must arrive at least this many milliseconds after
     * lastLocateTime to be kept.
     */
    private long locateIntervalMillis = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement LocateListener, and
        // locationCallback calls it without a check, so the host must implement it.
        if (context instanceof LocateListener) {
            this.listener = (LocateListener) context;
        } else {
            AppLogger.error(TAG, "context is not instanceof LocateWithoutCache");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_sign_in, container, false);
        customerForm = (TextImageNormalForm) rootView.findViewById(R.id.sign_customer);
        customerTips = (FormTips) rootView.findViewById(R.id.ft_custm_store_tips);
        addressView = (TextView) rootView.findViewById(R.id.sign_address_content);
        confirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        // The address stays unclickable until fetchSignTime succeeds, so the map screen never
        // opens before a sign time is set.
        addressView.setOnClickListener(null);
        customerForm.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Turning editing off also removes the click handler, so taps can no longer open the customer
     * picker.
     */
    public void setCustomerEnabled(boolean enabled) {
        if (enabled) {
            customerForm.setEditable(true);
            customerForm.setOnClickListener(this);
        } else {
            customerForm.setEditable(false);
            customerForm.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LegWorkRepository.loadCustomerRequiredSetting(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                // Only a value of exactly 1 makes a customer mandatory; on error the previous
                // value, false by default, is kept.
                if (!result.error) {
                    Long type = (Long) result.data;
                    customerRequired = type.longValue() == 1L;
                }
            }
        });

        try {
            // The first callback does nothing; only the last one changes state, locking the
            // customer form behind a red-orange notice and marking the customer unavailable.
            StoreAccessHelper.checkStoreAccess((BaseFragmentActivity) getActivity(), 54L, AppCenterService.getAppName((short) 55), null, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> result) {

                }
            }, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> result) {
                    customerUnavailable = true;
                    customerTips.setVisibility(View.VISIBLE);
                    customerForm.setEditable(false);
                    customerForm.setValue(R.string.can_not_ues);
                    customerForm.setValueTextColor(getResources().getColor(R.color.color_red_orange));
                    customerForm.setOnClickListener(null);
                    customerForm.setEnabled(false);
                }
            });
        } catch (Exception | Error e) {
            // Exceptions and Errors from the check are both logged and swallowed, so onResume
            // still completes.
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Takes each fix from the host. Call 1 stores the baseline. From call 2 on, a fix equal to the
     * baseline before stability sets locationStable, notifies the listener and is not kept. Once
     * stable, a fix within locateIntervalMillis of lastLocateTime is dropped. Any other fix is
     * kept: it stops locating, marks pendingLocation and fetches the server time. Example: with a
     * baseline of (30.1, 120.2), an identical second fix makes the location stable; a third fix
     * 3000 ms after lastLocateTime is dropped, and one at 6000 ms is kept.
     */
    public void locationCallback(LocationPointInfo pointInfo, LocationCache cache) {
        ++locateTimes;
        if (locateTimes >= 2) {
            long curTime = System.currentTimeMillis();
            if (lastLat != null && lastLon != null) {
                // Uses exact double equality, so a fix that differs in any digit counts as a move.
                if (lastLat.doubleValue() == pointInfo.latitude && lastLon.doubleValue() == pointInfo.longitude && !locationStable) {
                    this.locationStable = true;
                    listener.onLocationStable();
                    return;
                } else if (locationStable && curTime - lastLocateTime < locateIntervalMillis) {
                    return;
                }
            } else {
                AppLogger.error(TAG, "lastLat == null || lastLon == null while locateTimes = " + locateTimes);
            }
            location = pointInfo;
            // The host must be a LegwrkLocationActivity, or this cast throws ClassCastException.
            LegwrkLocationActivity activity = ((LegwrkLocationActivity) getActivity());
            activity.stopLocation();
            activity.pendingLocation = true;
            fetchSignTime();
        } else {
            lastLat = pointInfo.latitude;
            lastLon = pointInfo.longitude;
        }
    }

    /**
     * Asks the server for the sign time. A successful, non-null result is applied on the UI
     * thread: it sets signTime, shows the address and makes the address clickable. A null time
     * leaves signTime unchanged.
     */
    private void fetchSignTime() {
        LegWorkRepository.fetchServerTime(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> result) {
                // Failed requests are also skipped while the activity is finishing or once the
                // fragment is detached, when getActivity() returns null.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (!result.error) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Long time = (Long) result.data;
                            if (time != null) {
                                signTime = time;
                                showAddress(location);
                                addressView.setOnClickListener(SignInLegwrkLocationFragment.this);
                            }
                        }
                    });
                } else {
                    showErrorToast(R.string.please_wait_fail_timing);
                }
            }
        });
    }

    /**
     * When the fix has no full address, the coordinates are reverse-geocoded, and the result is
     * both shown and written over shortAddress; otherwise the stored shortAddress is shown. The
     * text is the formatted signTime, then three spaces, then the address.
     */
    private void showAddress(final LocationPointInfo point) {
        if (TextUtils.isEmpty(point.address)) {
            new AddressResolver(point.latitude, point.longitude).resolve(getActivity(), new AddressResolver.AddressCallback() {
                @Override
                public void onAddressResolved(String address) {
                    // The resolver may answer after the fragment is detached, when getResources
                    // would throw, so late results are dropped.
                    if (!isAdded()) {
                        return;
                    }
                    addressView.setTextColor(getResources().getColor(R.color.public_link_text_color));
                    addressView.setText(TimeUtils.formatTime(signTime, TimeUtils.TIME_FORMAT) + "   " + address);
                    if (point != null) {
                        point.shortAddress = address;
                    }
                }
            });
        } else {
            addressView.setTextColor(getResources().getColor(R.color.public_link_text_color));
            addressView.setText(TimeUtils.formatTime(signTime, TimeUtils.TIME_FORMAT) + "   " + point.shortAddress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_address_content:
                // Without a fix, the map opens at 0, 0 with an empty address.
                AppRouter.MiscIntents.startMapLegworkRefresh(getActivity(), signTime, true, false, 2, getString(R.string.title_visit_place),
                        location != null ? location.longitude : 0, location != null ? location.latitude : 0,
                        location != null ? location.shortAddress : "");
                break;
            case R.id.sign_customer:
                // The third argument tells the picker whether a fix exists, and the position is
                // null when there is none.
                AppRouter.CustomerIntents.startCustomerListSelect(
                        getActivity(),
                        LegwrkLocationActivity.class,
                        location != null,
                        location != null ? new MapPosition(location.latitude, location.longitude, location.shortAddress) : null,
                        false,
                        1
                );
                break;
            case R.id.button_confirm:
                onConfirmClick();
                break;
        }
    }

    /**
     * Looks up the customer on a new thread and applies the result on the UI thread. A missing
     * customer shows an error and leaves customerId unchanged; any exception is swallowed and
     * leaves the form as it was.
     */
    public void handleCustomerResult(Intent intent) {
        if (intent != null && intent.hasExtra("extra_customer_sid_selected")) {
            final long selectedId = intent.getLongExtra("extra_customer_sid_selected", 0L);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        final Customer customer = new CustomerDaoImpl().findById(selectedId);
                        ActivityUtils.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                if (customer == null) {
                                    showErrorToast(R.string.customer_not_visible_or_not_exist);
                                } else {
                                    customerForm.setValue(customer.name);
                                    customerId = selectedId;
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Applies a result from the map screen, where extra_time replaces signTime when present. The
     * location text splits into longitude, latitude and an optional short address:
     * "120.2,30.1,North Gate" gives longitude 120.2 and latitude 30.1. A short address that
     * contains commas keeps only its first piece, and non-numeric coordinates make
     * Double.parseDouble throw NumberFormatException.
     */
    public void handleLocationResult(Intent intent) {
        if (intent != null) {
            String locationStr = intent.getStringExtra("extra_legwork_location");
            signTime = intent.getLongExtra("extra_time", signTime);
            if (locationStr != null) {
                String locations[] = locationStr.split(",");
                // Coordinates apply only to an existing fix; before the first accepted fix the
                // text is ignored, though signTime is still updated.
                if (locations != null && locations.length >= 2 && location != null) {
                    ((LegwrkLocationActivity) getActivity()).pendingLocation = true;
                    location.longitude = Double.parseDouble(locations[0]);
                    location.latitude = Double.parseDouble(locations[1]);
                    if (locations.length >= 3) {
                        location.shortAddress = locations[2];
                    }
                    // If this fix had no full address, showAddress reverse-geocodes the new
                    // coordinates, and the resolved address replaces the short address taken from
                    // the text.
                    showAddress(location);
                }
            }
        }
    }

    /**
     * The checks run in order: a fix, then a sign time (retrying the fetch when it is 0), then a
     * customer, only when one is required and not marked unavailable. Only when all of them pass
     * does it show progress and submit.
     */
    public void onConfirmClick() {
        if (location == null) {
            toast(R.string.please_wait_while_locating);
        } else if (signTime == 0) {
            toast(R.string.please_wait_while_timing);
            fetchSignTime();
        } else if (customerRequired && !customerUnavailable && customerId <= 0) {
            toast(R.string.please_select_customer);
        } else {
            showProgress(R.string.save_now);
            saveLegwork();
        }
    }

    /**
     * Submits the draft. A detached fragment ignores the reply; success finishes the activity, and
     * failure shows the message for the error code.
     */
    private void saveLegwork() {
        LegWork work = buildLegWork();
        LegWorkRepository.submitLegWork(work, new HandlerCallback() {
            @Override
            public void handleInfo(com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> info) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoading();
                if (!info.error) {
                    getActivity().finish();
                } else {
                    new ErrorMessages().showError(getActivity(), info.errorCode);
                }
            }
        });
    }

    /**
     * Relies on onConfirmClick having checked location and signTime, since location is
     * dereferenced directly. customerId goes in as -1 when no customer was chosen, and the entry
     * is saved as a draft with one location fix.
     */
    private LegWork buildLegWork() {
        LegWork work = new LegWork();
        work.createdBy = String.valueOf(ApplicationUtils.getServerId());
        work.lwtime = signTime;
        work.position = new MapPosition(location.latitude, location.longitude, location.shortAddress);
        work.customerId = customerId;
        work.dataType = LegWork.WorkType.DRAFT;
        work.locationTimes = 1;
        return work;
    }

    /**
     * Feeds the throttle in locationCallback, which drops stable fixes that arrive within
     * locateIntervalMillis.
     */
    public void setLastLocateTime(long lastLocateTime) {
        this.lastLocateTime = lastLocateTime;
    }
}
