/*
 * Shows one expense claim as a card in a deletion list. Each constructor calls init to inflate the
 * card, create an image fetcher and bind the name, title, amount, state, time and avatar views,
 * and setData then fills them from the claim. setData also wires the taps: the avatar opens a
 * person detail screen for a live contact, and the bubble starts the expense approval activity
 * with the instance id and two deletion flags.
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
import com.garsadex.pocket.expenses.activity.ExpensesApprovalActivity;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ExpenseShortInfo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.procuratorate.R;

public class DeleteExpensesInfoView extends BaseApprovalHeaderView {
	private RelativeLayout containerView;
	private TextView nameView;
	private TextView expenseNameView;
	private TextView stateView;
	private TextView timeView;
	private TextView moneyView;
	private ImageView headImage;
	
	private void init(){
		inflater = LayoutInflater.from(getContext());

		setOrientation(VERTICAL);
		removeAllViews();
		containerView = (RelativeLayout)inflater.inflate(R.layout.workflow_delete_expenses_view, this, false);
		addView(containerView);
		// The fetcher is created before the null check on the root, so it exists even if the view
		// lookups are skipped.
		final ImageWorker2 cacheWorker = new ImageWorker2(getContext());
		imageFetcher = cacheWorker.getImageFetcher();
		
		if(containerView == null)return;
		headImage = (ImageView) containerView.findViewById(R.id.iv_head_image);
		nameView = (TextView) containerView.findViewById(R.id.tv_name);
		expenseNameView = (TextView) containerView.findViewById(R.id.tv_expenses_name);
		moneyView = (TextView) containerView.findViewById(R.id.tv_expenses_money);
		stateView = (TextView) containerView.findViewById(R.id.tv_expenses_state);
		timeView = (TextView) containerView.findViewById(R.id.tv_time);
	}
	
	public DeleteExpensesInfoView(Context context) {
		super(context);
		init();
	}
	
	public DeleteExpensesInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DeleteExpensesInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@TargetApi(21)
	public DeleteExpensesInfoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}
	
	public void setData(final ExpenseShortInfo info){
		
		if(info == null) return;
		expenseNameView.setText(info.processName);
		try {
			// Any exception while formatting the update date is caught, and the time text keeps
			// its previous content.
			timeView.setText(formatDateTime(info.processLastUpdateDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Builds the label, a colon and space, the formatted total and then the unit string as one
		// line of text.
		moneyView.setText(getResources().getString(R.string.account_amount) + ": " + ExpenseWorkflowUtils.formatAmount(info.totalAmount) 
				+ getResources().getString(R.string.yuan));
		// A missing or deleted contact gets the placeholder name and default avatar, and the click
		// listener is cleared so a reused card cannot open a stale person.
		if(info.contact == null || (info.contact.isDelete() == IsDelete.YES) ){
			nameView.setText(R.string.workflow_wu);
			imageFetcher.setDefaultImage(headImage);
			headImage.setOnClickListener(null);
		}else{
			PictureInfo head = PictureInfo.newContactSmall(info.contact.thumbLabel);
			nameView.setText(info.contact.name);
			imageFetcher.displayImage(head,info.contact.name,headImage);
			headImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						RosterNavigator.openPersonDetail(getContext(), info.pid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		// Codes 0 to 4 map to blank, in-progress, rejected, end and end; other codes leave the
		// earlier label unchanged.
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
			stateView.setText(getResources().getString(R.string.workflow_end));
			break;
		case 4:
			stateView.setText(getResources().getString(R.string.workflow_end));
			break;
		default:
			break;
		}
		
		containerView.findViewById(R.id.bubble).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ExpensesApprovalActivity.class);
	            // The instance id is passed as a String under the expense id key; the receiving
	            // activity must read the same literal keys.
	            intent.putExtra("extra_expense_serverid", ""
	                    + info.processInstId);
	            
	            intent.putExtra("extra_from_delete_flag", true);
	            intent.putExtra("extra_from_delete_list", true);
	            
	            getContext().startActivity(intent);			
			}
		});
	}

}
