/*
 * Shows one staff member's current tracking state. parseIntentExtras reads STAFF_ID, and
 * refreshData loads that member through RealTimeDataRepository.fetchStaffState when the id is
 * nonzero. The callback moves to the UI thread and drops the result if the activity is finishing
 * or destroyed. showState fills the avatar, name and department from the contact, then sets the
 * state label, location line and exception line from userPoint.type and noneedType. A location is
 * shown from its stored position text, or else its coordinates are resolved to an address through
 * AddressResolver. All view fields are looked up in initViews, which runs from onResume2.
 */
package com.garsadex.pocket.worktrack.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.DateFormats;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.procuratorate.R;

public class WorkTrackStaffStateActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView nameView;

    private TextView departView;

    private TextView stateView;
    private TextView locationView;
    private TextView exceptionView;

    private View dividerView;

    private LinearLayout infoLayout;

    @Override
    public String getTitleText() {
        // The title text is empty. This screen shows the staff name in its own layout instead.
        return "";
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public void onTitleShown() {
        super.onTitleShown();
        titleBar.hideBottomLine();
        titleBar.setBackgroundColor2(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.layout_worktrack_staff_state;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        initViews();
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // If the extra is missing, staffId is 0, and refreshData then skips loading.
        staffId = intent.getLongExtra("STAFF_ID", 0);

        return super.parseIntentExtras(intent);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        if (staffId != 0) {
            loadStaffState(staffId);
        }
    }

    public long staffId = 0;

    /**
     * Runs on every onResume2 and rebinds each view field. showState writes to these fields, so it
     * needs them bound first.
     */
    private void initViews() {
        departView = (TextView) findViewById(R.id.tv_staff_depart);
        stateView = (TextView) findViewById(R.id.tv_staff_state);
        locationView = (TextView) findViewById(R.id.tv_location_info);
        exceptionView = (TextView) findViewById(R.id.tv_exeption_info);
        dividerView = findViewById(R.id.view_devider_bottom);
        avatarView = (ImageView) findViewById(R.id.iv_staff_icon);
        nameView = (TextView) findViewById(R.id.tv_staff_name);
        infoLayout = (LinearLayout) findViewById(R.id.ll_staff_info);
    }

    protected void loadStaffState(long uid) {
        showLoadingView();
        // The repository callback may arrive off the main thread, so delivery is moved onto the UI
        // thread before any view is touched.
        RealTimeDataRepository.fetchStaffState(uid, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        showState(info);
                    }
                });
            }
        });
    }


    @SuppressWarnings("unchecked")
    void showState(Callback.CallbackInfo info) {
        // With no info or no data, only the refresh view is shown and every field keeps its
        // previous content.
        if (info == null || info.data == null) {
            showRefreshView();
            return;
        }
        final WtUserPointVo vo = (WtUserPointVo) info.data;
        final Contact contact = vo.contact;
        if (contact != null) {
            PictureInfo pi = PictureInfo.newContactSmall(contact.thumbLabel);
            imageCache.displayImage(pi, contact.name, avatarView);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Contacts not marked as deleted open their own detail page. Deleted ones open
                    // the detail page with -1L.
                    if (contact.isDelete == IsDelete.NO) {
                        RosterNavigator.openPersonDetail(v.getContext(), contact.serverId);
                    } else {
                        RosterNavigator.openPersonDetail(v.getContext(), -1L);
                    }

                }
            });

            nameView.setText(ContactViewUtils.getContactDisplayName(this, contact));
            // The department line is hidden when it is empty and shown again when it has text, so
            // a refresh can switch it either way.
            if (TextUtils.isEmpty(contact.department)) {
                departView.setVisibility(View.GONE);
            } else {
                departView.setVisibility(View.VISIBLE);
                departView.setText(contact.department);
            }

        }
        final WtUserPoint userPoint = vo.userPoint;
        // Without a user point, only the contact section is filled in.
        if (userPoint == null) {
            return;
        }
        WtPoint pointVo = userPoint.point;

        // The type 2 branch shows the location line, the exception line and the divider together.
        if (userPoint.type == 2) {
            //异常下线
            showRefreshView();
            infoLayout.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.VISIBLE);
            stateView.setText(getString(R.string.work_track_staff_state_lost));
            stateView.setBackgroundColor(getResources().getColor(R.color.public_btn_negative_pressed));
            dividerView.setVisibility(View.VISIBLE);

            // A point counts as located only when both latitude and longitude are strictly
            // positive. A point at 0,0 or with any negative coordinate falls through to the
            // no-location text.
            if (pointVo != null && pointVo.latitude > 0 && pointVo.longitude > 0) {
                showLocation(pointVo, locationView, getString(R.string.work_track_staff_last_location));
            } else {
                showRefreshView();
                String lastInfo = getString(R.string.work_track_staff_last_location_none);
                locationView.setText(WorkTrackViewUtils.createHighlightedText(this, lastInfo));
            }

            String typeInfo = null;
            // Only exception types 0 to 4 have text. For any other value, exceptionView keeps
            // whatever text it had before.
            if (userPoint.exceptionType == 0) {
                typeInfo = getString(R.string.work_track_staff_exception_type_app_close);
            } else if (userPoint.exceptionType == 1) {
                typeInfo = getString(R.string.work_track_staff_exception_type_upload_location_off);
            } else if (userPoint.exceptionType == 3) {
                typeInfo = getString(R.string.work_track_staff_exception_type_location_failed);
            } else if (userPoint.exceptionType == 2) {
                typeInfo = getString(R.string.work_track_staff_exception_type_env_failed);
            } else if (userPoint.exceptionType == 4) {
                typeInfo = getString(R.string.work_track_staff_exception_type_no_agree);
            }
            if (typeInfo != null) {
                exceptionView.setText(WorkTrackViewUtils.createHighlightedText(this, typeInfo));
            }
        }

        // Type 1 hides the exception line and the divider. If there is no usable point, it also
        // hides the whole info block, but it still sets the online state.
        if (userPoint.type == 1) {
            // 实时显示当前位置
            infoLayout.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            if (pointVo != null && pointVo.latitude > 0 && pointVo.longitude > 0) {
                showLocation(pointVo, locationView, getString(R.string.work_track_staff_current_location));
            } else {
                showRefreshView();
                infoLayout.setVisibility(View.GONE);
            }

            stateView.setText(R.string.work_track_staff_state_online);
            stateView.setBackgroundColor(getResources().getColor(R.color.public_button_green_press));
        }

        // These checks run after the type branches, so either noneedType overrides the state text
        // and colour set above and hides the info block even when type is 1 or 2.
        if (userPoint.noneedType == 1) {
            // 当前无需定位
            showRefreshView();
            infoLayout.setVisibility(View.GONE);
            stateView.setText(R.string.work_track_staff_state_current_noneedlocation);
            stateView.setBackgroundColor(getResources().getColor(R.color.public_button_dark_press));

        }
        if (userPoint.noneedType == 2) {
            // 当天无需定位
            showRefreshView();
            infoLayout.setVisibility(View.GONE);
            stateView.setText(R.string.work_track_staff_state_today_noneedlocation);
            stateView.setBackgroundColor(getResources().getColor(R.color.public_button_dark_press));
        }
    }

    private void showLocation(final WtPoint point, final TextView view, final String formatText) {
        // The format string receives the time formatted with TIME_FORMAT, the position, and the
        // radius rounded with Math.round, in that order. For example, a radius of 12.6 is shown as
        // 13. This path writes to the locationView field rather than the view argument.
        if (point.position != null && !TextUtils.isEmpty((point.position))) {
            showRefreshView();
            String locInfo = String.format(formatText, TimeUtils.formatTime(point.time, DateFormats.TIME_FORMAT), point.position, Math.round(point.radius));
            WorkTrackViewUtils.setLocationText(locationView, point, locInfo);
        } else {
            // Points without position text are resolved from their coordinates instead.
            resolveAndShowLocation(point, locationView, formatText);
        }
    }

    private void resolveAndShowLocation(final WtPoint point, final TextView view, final String formatText) {
        new AddressResolver(point.latitude, point.longitude).resolve(this, new AddressResolver.AddressCallback() {
            @Override
            public void onAddressResolved(String address) {
                String text;
                if (!TextUtils.isEmpty(address)) {
                    // A resolved address is stored back into point.position, so a later
                    // showLocation for the same point uses the text directly and does not resolve
                    // again.
                    point.position = address;
                    text = point.position;
                } else {
                    // If no address comes back, the raw coordinates are shown in the form
                    // "(lat,lng)" in place of an address.
                    text = "(" + point.latitude + "," + point.longitude + ")";
                }
                showRefreshView();
                String locInfo = String.format(formatText, TimeUtils.formatTime(point.time, DateFormats.TIME_FORMAT), text, Math.round(point.radius));
                WorkTrackViewUtils.setLocationText(view, point, locInfo);
            }
        });
    }
}
