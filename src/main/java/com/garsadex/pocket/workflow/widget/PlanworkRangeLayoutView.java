/*
 * Builds a read-only view of a plan-work list: a header labelled with the query-range string, then
 * one inflated item per plan work. Each item shows the joined person names, a person count and a
 * tappable location. setRangeData discards earlier content on each call and uses the inflater
 * inherited from BaseLinearLayout. bindLocation passes a tapped location to MapLauncher.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.planwork.widget.BaseLinearLayout;
import com.garsadex.pocket.workflow.entity.PlanWorkList;
import com.garsadex.pocket.workflow.entity.PlanWorkList.PlanWorkItem;
import com.garsadex.pocket.workflow.entity.PlanWorkList.PlanWorkLocation;
import com.garsadex.pocket.workflow.entity.PlanWorkList.PlanWorkPerson;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PlanworkRangeLayoutView extends BaseLinearLayout<PlanWorkList>{

	public PlanworkRangeLayoutView(Context context) {
		super(context);
	}
	
	public PlanworkRangeLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PlanworkRangeLayoutView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setRangeData(PlanWorkList data) {
		removeAllViews();
		
		View pwRangeLayout = inflater.inflate(R.layout.view_workflow_pwrange_layout, this, false);
		TextView labelTextView = (TextView) pwRangeLayout.findViewById(R.id.tv_label);
		LinearLayout rangeListLayout = (LinearLayout) pwRangeLayout.findViewById(R.id.ll_range_list);
		
		labelTextView.setText(getResources().getString(R.string.query_range) + ":");
		
		// The header is added even when data is null, so an empty result still shows the label.
		addView(pwRangeLayout);
		
		if (data != null) {
			List<PlanWorkItem> planWorks = data.planWorks;
			if (planWorks != null) {
				int index = 0;
				for (PlanWorkItem planWork : planWorks) {
					index++;
					View rangeLayoutItem = inflater.inflate(R.layout.view_workflow_pwrange_layout_item, this, false);
					TextView nameTextView = (TextView) rangeLayoutItem.findViewById(R.id.tv_name);
					TextView extraValueTextView = (TextView) rangeLayoutItem.findViewById(R.id.tv_extra_value);
					
					nameTextView.setText(joinNames(planWork.persons));
					
					// A null persons list counts as 0, and the count is passed to the format
					// string as text.
					int personCount =  planWork.persons == null ? 0 : planWork.persons.size();
					extraValueTextView.setText(getResources().getString(R.string.planwork_persons_desc, personCount+""));
					
					TextView addressTextView = (TextView) rangeLayoutItem.findViewById(R.id.tv_address);
					PlanWorkLocation location = planWork.location;
					// With no location the address view keeps its layout default and gets no icon
					// or click handler.
					if (location != null) {
						// Without an address the raw coordinates are shown; e.g. longitude 120.1
						// and latitude 30.2 give "120.1,30.2".
						if (TextUtils.isEmpty(location.address)) {
							addressTextView.setText(location.longitude + "," + location.latitude);
						} else {
							addressTextView.setText(location.address);
						}
						 addressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_location,0, 0, 0);
						 bindLocation(addressTextView, location);
					}
					
					// index is 1-based, so it equals the size only on the last item, e.g. the
					// third of three, and that item's divider is hidden.
					if (index == planWorks.size()) {
						View line = rangeLayoutItem.findViewById(R.id.iv_line);
						line.setVisibility(View.GONE);
					}
					
					rangeListLayout.addView(rangeLayoutItem);
				}
			}
		}

	}
	
	/**
	 * Copies the location into a LocationPointInfo at tap time and opens it through MapLauncher. A
	 * null view is ignored.
	 */
	protected void bindLocation(TextView textView , final PlanWorkLocation location) {
		if (textView != null) {
			textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (location != null) {
						LocationPointInfo info = new LocationPointInfo();

						info.latitude = location.latitude;
						info.longitude = location.longitude;
						info.address = location.address;
						
						MapLauncher.showLocation(getContext(), info);
					}
				}
			});
		}
	}
	
	private String joinNames(List<PlanWorkPerson> persons) {
		String names = "";
		if (persons != null && persons.size() > 0) {
			for (PlanWorkPerson person : persons) {
				// Each name is followed by the separator. For example, "A" and "B" build "A、B、",
				// and the trailing separator is cut to give "A、B". An empty or null list returns
				// an empty string.
				names += person.personName + "、";
			}
			
			if (!TextUtils.isEmpty(names)) {
				names = names.substring(0,names.length() -  1);
			}
		}

		return names;
	}
	
}
