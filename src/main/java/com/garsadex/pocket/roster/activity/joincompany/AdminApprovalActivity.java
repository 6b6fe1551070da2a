/*
 * Shows the pending membership applications to an administrator and lets each one be accepted or
 * rejected. onCreate builds the title bar, list and adapter, then calls refreshApplies, which asks
 * ApplyService for the current applications. The callback replaces the shared applies list on the
 * UI thread and shows the count in the title. Accept and reject send a status update, record the
 * id in pendingIds and remove the row locally at once, without waiting for the server reply. When
 * loading fails, the empty view becomes a tap-to-retry target.
 */
package com.garsadex.pocket.roster.activity.joincompany;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.callback.ApplyCallback;
import com.garsadex.pocket.roster.pojo.Apply;
import com.garsadex.pocket.roster.pojo.ApplyStatus;
import com.garsadex.pocket.roster.service.ApplyService;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdminApprovalActivity extends BaseFragmentActivity {
	
	private ListView listView;
	private TextView emptyView;
	private TitleBar titleBar;
	private ApplyAdapter adapter;
	
	private ApplyService applyService=new ApplyService();
	/**
	 * Backing list for ApplyAdapter. Its contents are replaced on each successful load and shrink
	 * as rows are accepted or rejected.
	 */
	private List<Apply> applies=new ArrayList<Apply>();
	/**
	 * Ids of applications whose status change has been sent; this class only appends to it.
	 */
	private List<Long> pendingIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_approval);
		this.setupTitleBar();
		listView=(ListView)this.findViewById(android.R.id.list);
		emptyView=(TextView)this.findViewById(R.id.txt_null_fresh);
		adapter=new ApplyAdapter();
		pendingIds=new ArrayList<Long>();
		listView.setAdapter(adapter);
		initData();
	}
	
	
	
	/**
	 * Only the left marker item is configured, and its listener finishes the activity when the
	 * clicked view is view_title_left.
	 */
	public void setupTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.member_apply,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int i = v.getId();
						if (i == R.id.view_title_left) {
							finish();
						}
					}
				}, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);
	}
	
	/**
	 * The service callback may run off the UI thread, so every view change is posted through
	 * runOnUiThread. A null callbackInfo leaves the screen as it is.
	 */
	private void loadApplies(){
		applyService.syncApplies(new Callback() {
			
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
				hideLoading();
				if(callbackInfo==null){
					return;
				}
				// On failure, toast the error code, then show the empty view and make a tap on it
				// call refreshApplies again.
				if(callbackInfo.error){
					new ErrorMessages().showErrorToast(AdminApprovalActivity.this, callbackInfo.errorCode);
					runOnUiThread(new Runnable() {
						public void run() {
							ProgressDialogUtils.dismissProgress();
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					            	refreshApplies();
					            }
					        });
						}
					});
					
				}else{
					DataRefreshService.setAppStartTime(System.currentTimeMillis());
					final List<T> list=callbackInfo.dataList;
					runOnUiThread(new Runnable() {
						public void run() {
							ProgressDialogUtils.dismissProgress();
							applies.clear();
							// Unchecked cast: the callback's elements are taken to be Apply
							// objects.
							applies.addAll((Collection<? extends Apply>) list);
							// After a load the count is always appended. For example, 3
							// applications give the member_apply text followed by "(3)", and an
							// empty result gives "(0)".
							titleBar.setCenterTextValue(getString(R.string.member_apply)+"("+applies.size()+")");
							adapter.notifyDataSetChanged();
						}
					});
					
				}
			}
		});
	}
	
	/**
	 * The progress dialog is shown only when rows are already on screen, so the first load, with
	 * applies still empty, shows none. The empty view is hidden so that a retry tap does not leave
	 * it visible during the request.
	 */
	public void refreshApplies(){
		if(!CollectionUtils.isEmpty(applies)){
			ProgressDialogUtils.showProgress(this, 0);
		}
		emptyView.setVisibility(View.GONE);
		loadApplies();
	}



	private void initData() {
		refreshApplies();
	}
	
	/**
	 * Reads the activity's applies list directly. getItem returns null and getItemId returns 0, so
	 * rows are bound only in getView.
	 */
	private class ApplyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public ApplyAdapter(){
			inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return applies.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApplyViewHolder holder=null;
			// First use inflates the row and caches its child views in a holder stored as the tag;
			// recycled rows reuse that holder.
			if(convertView==null){
				holder=new ApplyViewHolder();
				convertView=inflater.inflate(R.layout.item_admin_approval, null);
				holder.name=(TextView)convertView.findViewById(R.id.apply_name);
				holder.phone=(TextView)convertView.findViewById(R.id.apply_cellphone);
				holder.accept=(Button)convertView.findViewById(R.id.apply_accept);
				holder.reject=(Button)convertView.findViewById(R.id.apply_reject);
				holder.sectionsFrame=(FrameLayout)convertView.findViewById(R.id.frame_sections);
				holder.sectionsText=(TextView)convertView.findViewById(R.id.txt_sections);
				holder.divider=(ImageView)convertView.findViewById(R.id.img_line);
				convertView.setTag(holder);
			}else{
				holder=(ApplyViewHolder)convertView.getTag();
			}
			holder.sectionsFrame.setVisibility(View.GONE);
			final Apply apply=applies.get(position);
			holder.name.setText(apply.username);
			// The whole phone number becomes one clickable span that asks to dial it. The span
			// only receives taps because LinkMovementMethod is set on the text view below.
			SpannableStringBuilder builder = new SpannableStringBuilder(apply.phone);
			ClickableSpan clickSpan =  new NoLineClickSpan(new ItemActionListener(){
				@Override
				public void onItemAction(View v, String item, Object param) {
					IntentUtils.confirmDialPhone(AdminApprovalActivity.this, apply.phone);				
				}
				
			}, apply.phone, Integer.valueOf(Color.WHITE), "#73b9ff");
			builder.setSpan(clickSpan,0,builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Hides the divider under the last row only; for example, with 3 rows, position 2 gets
			// INVISIBLE.
			holder.divider.setVisibility(position==getCount()-1?View.INVISIBLE:View.VISIBLE);
			holder.phone.setText(builder);
			holder.phone.setMovementMethod(LinkMovementMethod.getInstance());
			
			// Without a network connection, only a toast is shown and the row stays. Otherwise the
			// update is sent with status 1 and ApplyStatus.ACCEPT, and the row is removed
			// immediately. The count suffix is dropped once the list is empty, so accepting the
			// last remaining row leaves the plain title.
			holder.accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(apply==null){
						return;
					}
					if(!NetChangeReciver.isNetworkAvailable()){
						showCenterToastById(R.string.network_is_not_currently_available);
					}else{
						ApplyCallback.ApplyRequestParams params=new ApplyCallback.ApplyRequestParams();
						params.appId=apply.applyId;
						params.status=1;
						ApplyCallback callback=new ApplyCallback(AdminApprovalActivity.this);
						callback.params=params;
						applyService.updateApplyStatus(apply.applyId, ApplyStatus.ACCEPT,callback);
						pendingIds.add(Long.valueOf(apply.applyId));
						applies.remove(apply);
						titleBar.setCenterTextValue(getString(R.string.member_apply)+ (applies.size()>0?("("+applies.size()+")"):""));
						ApplyAdapter.this.notifyDataSetChanged();
					}
				}
			});
			// Same flow as accept, but behind a confirmation dialog naming the applicant, and
			// using status -1 and ApplyStatus.REJECT. The network check runs only when the user
			// confirms.
			holder.reject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(apply!=null){
						ConfirmDialog.show(AdminApprovalActivity.this, getString(R.string.sure_to_reject_person, apply.username), getString(R.string.yes), getString(R.string.no),
								new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!NetChangeReciver.isNetworkAvailable()){
									showCenterToastById(R.string.network_is_not_currently_available);
								}else{
									ApplyCallback.ApplyRequestParams params=new ApplyCallback.ApplyRequestParams();
									params.appId=apply.applyId;
									params.status=-1;
									ApplyCallback callback=new ApplyCallback(AdminApprovalActivity.this);
									callback.params=params;
									applyService.updateApplyStatus(apply.applyId, ApplyStatus.REJECT,callback);
									pendingIds.add(Long.valueOf(apply.applyId));
									applies.remove(apply);
									titleBar.setCenterTextValue(getString(R.string.member_apply)+ (applies.size()>0?("("+applies.size()+")"):""));
									ApplyAdapter.this.notifyDataSetChanged();
								}
							}
						});
					}
				}
			});
			return convertView;
		}

	}

	
	private void hideLoading(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * Holds one row's child views so getView avoids repeated findViewById calls.
	 */
	static class ApplyViewHolder{
		TextView name;
		TextView phone;
		Button accept;
		Button reject;
		FrameLayout sectionsFrame;
		TextView sectionsText;
		ImageView divider;
	}
}
