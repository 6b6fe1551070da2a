/*
 * Fullscreen activity that feeds five generated shifts into the ShiftSelectLayout taken from a
 * ShiftSelectDialog and reports click, long-click and add events with toasts. After 3000 ms the
 * layout is put into its loading state, and 2000 ms later the data is set and loading is switched
 * off, so the shifts appear about 5 seconds after onCreate. ShiftEntry adapts each generated name,
 * time and color to WheelDataSource.
 */
package com.garsadex.pockettest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.garsadex.pocket.planwork.widget.ShiftSelectLayout;
import com.garsadex.pocket.planwork.widget.WheelDataSource;
import com.garsadex.pocket.planwork.widget.dialog.ShiftSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestShiftViewActivity extends Activity {
	
	private ShiftSelectLayout shiftLayout;
	
	/**
	 * Each color has alpha 0x33, and every shift picks one of the three at random.
	 */
	private int[] colors = {0x33F60000, 0x330000F6, 0x3300F600};
	
	private List<WheelDataSource> shifts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			    WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_test_shift_view);
		
		shifts = new ArrayList<WheelDataSource>();
		for(int i = 0; i < 5; i++) {
			// Titles run from "A" to "E" via 'A' + i, and every shift shares the same time range.
			ShiftEntry e = new ShiftEntry(""+(char)('A'+i), "8:00 ~ 18:00", colors[new Random().nextInt(colors.length)]);
			shifts.add(e);
		}
		
		
		// Only the dialog's layout is used here; this activity never shows the dialog itself.
		shiftLayout = new ShiftSelectDialog(this).getShiftLayout();
		
		shiftLayout.setOnShiftClickListener(new ShiftSelectLayout.OnShiftClickListener() {
			
			@Override
			public void onShiftClick(WheelDataSource ds) {
				Toast.makeText(TestShiftViewActivity.this, "click  " + ds.getTitle(), Toast.LENGTH_SHORT).show();
			}
		});
		
		shiftLayout.setOnShiftLongClickListener(new ShiftSelectLayout.OnShiftLongClickListener() {
			
			@Override
			public void onShiftLongClick(WheelDataSource ds) {
				Toast.makeText(TestShiftViewActivity.this, "long click  " + ds.getTitle(), Toast.LENGTH_SHORT).show();
			}
		});
		
		shiftLayout.setAddShiftListener(new ShiftSelectLayout.OnAddShiftListener() {
			
			@Override
			public void onAddShift() {
				Toast.makeText(TestShiftViewActivity.this, "Add", Toast.LENGTH_SHORT).show();
			}
		});
		
		shiftLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				shiftLayout.setLoading(true);
				
				// Nesting the second post keeps the delays in order: the data arrives 2000 ms
				// after loading starts.
				shiftLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						shiftLayout.setDatas(shifts);
						shiftLayout.setLoading(false);
					}
				}, 2000);
			}
		}, 3000);
	}
	
	private static class ShiftEntry implements WheelDataSource {
		
		private String name;
		private String time;
		private int color;
		
		public ShiftEntry(String name, String time, int color) {
			this.name = name;
			this.time = time;
			this.color = color;
		}

		@Override
		public String getTitle() {
			return name;
		}

		@Override
		public List<String> getItems() {
			// The single time string becomes a one-item list, matching the count of 1 from
			// getItemCount.
			List<String> list = new ArrayList<String>();
			list.add(time);
			return list;
		}

		@Override
		public int getItemCount() {
			return 1;
		}
		
	}

}
