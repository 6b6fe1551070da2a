/*
 * Shows a dialog where a latitude, longitude and address can be typed by hand, and on confirm
 * makes that point the activity's sign-in location. A click first stops the presenter's location
 * updates and then stores the new dialog in the activity's dialog field, so both buttons can
 * dismiss it. The yes button parses both numbers, replaces the shared location cache with that
 * single point and reads it back into signLocation. The no button only dismisses.
 */
package com.garsadex.pocket.workattendance.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.procuratorate.R;

class AddressInputClickListener implements View.OnClickListener {
    /**
     * Neither field is set here, and onClick dereferences both, so the creator must fill context
     * and activity before the listener gets its first click.
     */
    Context context;
    WorkAttendanceActivity activity;

    @Override
    public void onClick(View v) {
        //暂停定位，测试地址
        activity.presenter.stopLocation();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input_address, null, false);
        builder.setView(contentView);
        // Kept on the activity rather than locally because each button handler dismisses it
        // through activity.dialog.
        activity.dialog = builder.create();
        activity.dialog.show();
        final EditText longitude = (EditText) contentView.findViewById(R.id.longitude);
        final EditText latitude = (EditText) contentView.findViewById(R.id.latitude);
        final EditText address = (EditText) contentView.findViewById(R.id.dz);
        Button yes = (Button) contentView.findViewById(R.id.yes);
        Button no = (Button) contentView.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addressInfo = address.getText().toString();
                // Non-numeric or empty input leaves the dialog open.
                double longitudeInfo;
                double latitudeInfo;
                // Both values must parse: if longitude parses but latitude does not, the return
                // skips every later step, so nothing is written to the cache or to signLocation.
                try {
                    longitudeInfo = Double.parseDouble(longitude.getText().toString());
                    latitudeInfo = Double.parseDouble(latitude.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                LocationPointInfo locationPointInfo = new LocationPointInfo();
                locationPointInfo.latitude = latitudeInfo;
                locationPointInfo.longitude = longitudeInfo;
                locationPointInfo.district = addressInfo;
                //丢掉之前的缓存,并添加当前添加的数据到缓存
                activity.locationCache.clear();
                activity.locationCache.addPoint(locationPointInfo);
                // Read back from the cache rather than set directly, so signLocation is whatever
                // getRecentLocation now returns for the one point just added.
                activity.signLocation = activity.locationCache.getRecentLocation();
                activity.dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dialog.dismiss();
            }
        });


    }
}
