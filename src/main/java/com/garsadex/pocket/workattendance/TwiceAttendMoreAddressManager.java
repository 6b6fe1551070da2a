/*
 * Keeps a list of attendance locations in step with a list view and a toggle switch. positions
 * holds the parsed entries that the adapter shows, and locations holds the matching
 * "longitude,latitude,address" strings at the same indexes, so every add, replace and remove
 * changes both lists. New and edited locations go through the map screen, which is started with a
 * request code of 10000 plus an index. The host activity must pass the result to onMapResult,
 * which replaces or appends at that index. setup must run before refresh or any list events, since
 * it creates the adapter that refresh uses. With more than one location the switch is forced off
 * and disabled, and deleting back to one re-enables it.
 */
package com.garsadex.pocket.workattendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.widget.ListViewForScrollView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.adapter.TwiceAttendMoreAddressAdapter;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.procuratorate.R;

import java.util.List;

public class TwiceAttendMoreAddressManager implements AdapterView.OnItemClickListener, TwiceAttendMoreAddressAdapter.OnClickDelete {
	/**
	 * The caller's list is stored as given, and its indexes must line up with locations.
	 */
	private List<WaPosition> positions;
	private List<String> locations;
	private TwiceAttendMoreAddressAdapter adapter;
	private ListViewForScrollView listView;
	private Context context;
	private CheckBox switchBox;
	/**
	 * Stores references only; setup must be called afterwards to bind the adapter and listeners.
	 */
	public TwiceAttendMoreAddressManager(Context context,ListViewForScrollView listView,List<WaPosition> position,List<String> doLocations,CheckBox cb) {
		super();
		this.context = context;
		this.listView = listView;
		this.positions = position;
		this.locations = doLocations;
		this.switchBox = cb;
	}
	
	public void setup() {
		adapter = new TwiceAttendMoreAddressAdapter(positions, this.context);
		listView.setAdapter(adapter);
		refresh();
		listView.setOnItemClickListener(this);
		adapter.setOnClickDeleteListener(this);
	}
	
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * When the switch is on, the user must confirm a yes/no dialog before saveAddress runs, and
	 * choosing no only dismisses it. When the switch is off, saveAddress runs at once.
	 */
	public void addAddress(final double mLongitude,final double mLatitude,final TextImageNormalForm addressNoneLocation) {
		if (switchBox.isChecked()){
			
			final MoaAlertDialog dialog = new MoaAlertDialog(context);
			dialog.setMessage(context.getString(R.string.wifi_workattendance_is_open));
            dialog.setTitle("");
            dialog.setNegativeText(context.getString(R.string.no));
            dialog.setNegativeListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                }
            });
            dialog.setPositiveText(context.getString(R.string.yes));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dialog.dismissDialog();
                	saveAddress(mLongitude,mLatitude,addressNoneLocation);
                }
            });
            dialog.showDialog();
			
		}else {
			saveAddress(mLongitude,mLatitude,addressNoneLocation);
		}
		
	}
	
	private void saveAddress(final double mLongitude, final double mLatitude, TextImageNormalForm addressNoneLocation) {
		// At 15 or more entries, a one-button notice is shown and the map screen does not open.
		if(positions.size()>=15){
			final MoaAlertDialog dialog = new MoaAlertDialog(context, MoaAlertDialog.AlertButtonStyle.ONE);
			dialog.setMessage(context.getString(R.string.more_address));
			dialog.setPositiveText(context.getString(R.string.sure));
			dialog.setPositiveListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			return;
		}
		
		// Builds "lon,lat,address" from the given coordinates and the form's current value.
		// Splitting with limit -1 keeps a trailing empty address, so temp[2] exists even when the
		// value is empty.
		String doLocation = String.valueOf(mLongitude)+","+String.valueOf(mLatitude)+","+addressNoneLocation.getValue();
		
		WaPosition position = new WaPosition();
		
		if (!TextUtils.isEmpty(doLocation)) {
			String[] temp = doLocation.split(",", -1);// 经度，纬度， 地址用逗号隔开
			position.longitude = Double.parseDouble(temp[0]);
			position.latitude = Double.parseDouble(temp[1]);
			position.address = temp[2];
			
			// The current point is stored directly only while the list is still empty and the same
			// string isn't already in locations. In every other case only the map screen opens.
			if (null != positions && positions.size() == 0 && !locations.contains(doLocation)) {
				positions.add(position);
				locations.add(doLocation);
			}
			
			// map request codes are 10000 plus the address index
			AppRouter.MiscIntents.startMapProcessUse((Activity)context, true, 10000 + positions.size(), context.getString(R.string.workattendance_map_title));
		}
	}
	
	/**
	 * Does nothing while positions is empty. The loop runs one past the last index, so a code of
	 * 10000 + size means append. For example, with 2 entries, code 10001 replaces index 1 and code
	 * 10002 adds a third entry.
	 */
	public void onMapResult(int requestCode,Intent data,TextImageNormalForm addressNoneLocation) {
		if (CollectionUtils.isNotEmpty(positions)) {
			
			for (int i = 0; i < positions.size() + 1; i++) {
				if (requestCode == 10000 + i) {
					String doLocation = data.getStringExtra("location");
					if (!TextUtils.isEmpty(doLocation)) {
						WaPosition position = new WaPosition();
						
						// Only the first three comma fields are used, so any text after a further
						// comma in the address is dropped.
						String[] temp = doLocation.split(",");// 经度，纬度， 地址用逗号隔开
						position.longitude = Double.parseDouble(temp[0]);
						position.latitude = Double.parseDouble(temp[1]);
						position.address = temp[2];
						
						if (requestCode - 10000 < positions.size()) {
							// Both positions and locations are replaced at this index.
							positions.set(i, position);
							locations.set(i, doLocation);
						} else {
							positions.add(position);
							locations.add(doLocation);
						}
					}
				}
			}
			refresh();
			// The empty-location form is hidden once at least one entry exists.
			if (positions.size() >= 1) {
				addressNoneLocation.setVisibility(View.GONE);
			} else {
				addressNoneLocation.setVisibility(View.VISIBLE);
			}
			// More than one entry turns the switch off and locks it with the disabled background.
			// Otherwise it is re-enabled, with its background left as it was.
			if(positions.size()>1){
				if(switchBox.isChecked()){
					switchBox.setChecked(false);
				}
				switchBox.setEnabled(false);
				switchBox.setBackgroundResource(R.drawable.switch_disable);
			}else{
				switchBox.setEnabled(true);
			}
		}
	}
	
	/**
	 * Applies the same lock as onMapResult for a list that already holds several entries; it never
	 * re-enables the switch.
	 */
	public void updateSwitchState() {
		if(positions.size()>1){
			switchBox.setChecked(false);
			switchBox.setEnabled(false);
			switchBox.setBackgroundResource(R.drawable.switch_disable);
		}
	}

	/**
	 * Opens the map on the tapped entry's saved point with request code 10000 + row, so that
	 * onMapResult replaces that row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StringBuilder sb = new StringBuilder();
		sb.append(positions.get(position).longitude).append(",").append(
				positions.get(position).latitude).append(",").append(positions.get(position).address);
		AppRouter.MiscIntents.startMapProcessUse((Activity) context,10000 + position,  context.getString(R.string.workattendance_map_title), sb.toString(), false);
	}

	/**
	 * Removes the row from both lists at the same index. Once one entry or none is left, the
	 * switch is enabled and its normal background restored.
	 */
	@Override
	public void onClickDelete(View view, int position) {
		positions.remove(position);
		locations.remove(position);
		refresh();
		
		if(locations.size()<=1){
			switchBox.setEnabled(true);
			switchBox.setBackgroundResource(R.drawable.switch_style_drawable);
		}
	}

}
