/*
 * Shows one workflow process as a card in a deletion list. Each constructor calls init, which
 * inflates the card layout and binds its views and an image fetcher, so setData can fill them
 * afterwards. setData writes the process name, last-update time, owner name and avatar, and a
 * state label. It also wires two taps: the avatar opens a person detail screen, and the bubble
 * starts the approval activity with the process instance id and two deletion flags.
 */
package com.garsadex.pocket.workflow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.entity.ProcessShortInfo;
import com.garsadex.procuratorate.R;

public class DeleteApplayInfoView extends BaseApprovalHeaderView {
	private RelativeLayout containerView;
	private TextView nameView;
	private TextView processNameView;
	private TextView stateView;
	private TextView timeView;
	private ImageView headImage;
	
	/**
	 * Clears any existing children and inflates without attaching, so the root is added explicitly
	 * exactly once. It creates a fresh image fetcher for this view, and the view lookups below
	 * depend on the inflated root.
	 */
	private void init(){
		inflater = LayoutInflater.from(getContext());

		setOrientation(VERTICAL);
		removeAllViews();
		containerView = (RelativeLayout)inflater.inflate(R.layout.workflow_delete_applyinfo_view, this, false);
		addView(containerView);
		
		final ImageWorker2 cacheWorker = new ImageWorker2(getContext());
		imageFetcher = cacheWorker.getImageFetcher();
		
		if(containerView == null)return;
		headImage = (ImageView) containerView.findViewById(R.id.iv_head_image);
		nameView = (TextView) containerView.findViewById(R.id.tv_name);
		processNameView = (TextView) containerView.findViewById(R.id.tv_process_name);
		stateView = (TextView) containerView.findViewById(R.id.tv_process_state);
		timeView = (TextView) containerView.findViewById(R.id.tv_time);
	}
	
	public DeleteApplayInfoView(Context context) {
		super(context);
		init();
	}
	
	public DeleteApplayInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DeleteApplayInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@TargetApi(21)
	public DeleteApplayInfoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}
	
	public void setData(final ProcessShortInfo info){
		
		if(info == null) return;
		processNameView.setText(info.processName);
		try {
			// The update date is held as a string and parsed to a long; a non-numeric value is
			// caught and the time text keeps its previous content.
			timeView.setText(formatDateTime(Long.parseLong(info.lastUpdateDate)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A missing or deleted owner gets the placeholder name and default avatar, and the click
		// listener is removed so a reused card cannot open a stale person.
		if(info.ownerContact == null || (info.ownerContact.isDelete() == IsDelete.YES) ){
			nameView.setText(R.string.workflow_wu);
			imageFetcher.setDefaultImage(headImage);
			headImage.setOnClickListener(null);
		}else{
			PictureInfo head = PictureInfo.newContactSmall(info.ownerContact.thumbLabel);
			nameView.setText(info.ownerContact.name);
			imageFetcher.displayImage(head,info.ownerContact.name,headImage);
			headImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						RosterNavigator.openPersonDetail(getContext(), info.processId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		// State codes map to labels: 0 clears the text, 1 is in-progress, 2 is rejected, and 3 and
		// 4 both show the end label; any other code leaves the previous text in place.
		switch (info.processState) {
		case 0:
			stateView.setText("");
			break;
		case 1:
			stateView.setText(R.string.workflow_handling2);
			break;
		case 2:
			stateView.setText(R.string.workflow_rejected);
			break;
		case 3:
			stateView.setText(R.string.workflow_end);
			break;
		case 4:
			stateView.setText(R.string.workflow_end);
			break;
		default:
			break;
		}
		
		containerView.findViewById(R.id.bubble).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), NewWorkFlowApprovalActivity.class);
	            // Prefixing an empty string turns the id into a String extra; the extra keys are
	            // literal strings and must match those the receiving activity reads.
	            intent.putExtra("EXTRA_PROCESSINSTID", ""
	                    + info.processInstId);
	            
	            intent.putExtra("extra_from_delete_flag", true);
	            intent.putExtra("extra_from_delete_list", true);
	            
	            getContext().startActivity(intent);			
			}
		});
	}

}
