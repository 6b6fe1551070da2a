/*
 * Emulator test screen that fakes location results from a title bar menu. Picks made through the
 * parent are remembered in lastPoint. The first two menu items copy that point with a shifted
 * latitude and feed it to onLocationSearched. The last two feed failed picks with fixed error
 * codes to onLocationPicked.
 */
package com.garsadex.pocket.map.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 模拟器使用选择页面进行模拟位置移动<br/>
 * 1、地址增加数<br/>
 * 2、地址状态更改<br/>
 */
public class SimulateChooseMapActivity extends CommonChooseMapActivity {

    private LocationPointInfo lastPoint;
    private StringListPopup moreMenu;

    /**
     * Left empty, so none of the parent's onMapCreated work runs on this screen.
     */
    @Override
    protected void onMapCreated(Bundle savedInstanceState) {

    }

    @Override
    protected TitleBar createTitleBar() {
        return TitleBar.create(this, this, this, this, getMapOptions().locationIconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                    case R.id.view_title_right:
                        showMoreMenu(v);
                        break;
                }
            }
        }, getButtonClass(), getLeftButtonRes(), TitleBar.LEFT_MARKER, TextView.class, R.string.work_track_test_more);
    }

    private void showMoreMenu(View anchor) {
        // The popup is built on first use and reused afterwards.
        if (moreMenu == null) {
            moreMenu = new StringListPopup(this, R.array.simulate_map_menu);
            moreMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int position, String item) {
                    switch (position) {
                        case 0:
                            mockMoveEast(100);
                            break;
                        case 1:
                            mockMoveEast(200);
                            break;
                        case 2:
                            mockStatus(304);
                            break;
                        case 3:
                            mockStatus(305);
                            break;
                    }
                    moreMenu.dismiss();
                }
            });
        }

        if (moreMenu != null) {
            moreMenu.showDropDownAt(anchor);
        }
    }

    @Override
    public void onLocationPicked(LocationPointInfo point) {
        super.onLocationPicked(point);

        // Set by both real picks and mockStatus, so after a mock failure the next move starts from
        // that failed point.
        lastPoint = point;
    }

    private void mockMoveEast(int step) {
        if (lastPoint == null) {
            showCenterToastById(R.string.work_track_test_last_point_null);
        } else {
            LocationPointInfo newPoint = new LocationPointInfo();
            newPoint.latitude = lastPoint.latitude;
            newPoint.longitude = lastPoint.longitude;
            // The step is appended to the address, so an address A becomes A+100.
            newPoint.address = lastPoint.address + "+" + step;

            // Only latitude changes; a step other than 100 or 200 keeps the original coordinates.
            if (step == 100) {
                newPoint.latitude += 0.000897;  //100m
            }
            if (step == 200) {
                newPoint.latitude += 0.0018;    //200m
            }

            onLocationSearched(newPoint.address, newPoint.latitude, newPoint.longitude);
        }
    }

    private void mockStatus(int status) {
        LocationPointInfo newPoint = new LocationPointInfo();
        newPoint.success = false;
        newPoint.errorCode = status;

        // The point carries only success false and the code; passing it through this class's
        // onLocationPicked also stores it in lastPoint.
        onLocationPicked(newPoint);
    }
}
